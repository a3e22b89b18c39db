/*
 * Thumbnail URL with its size. copy shares the URL string but duplicates the Size, and a null size
 * throws NullPointerException.
 */
package unnamed;

public class Thumbnail implements Cloneable {

	public String url;
	public Size size; 
	
	@Override
    public Object clone() throws CloneNotSupportedException {
		return( copy() );
	}
	
	public Thumbnail copy() {
	
		Thumbnail thumbnail = new Thumbnail();
		
		thumbnail.url = url;
		thumbnail.size = size.copy();
		
		return( thumbnail );
	}
}
