/*
 * Mutable label and link pair. copy, and clone through it, return a new Link that refers to the
 * same two strings.
 */
package unnamed;

public class Link implements Cloneable {

	public String label;
	public String href;
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return( copy() );
    }

	public Link copy() {
	
		Link link = new Link();
		
		link.label = label;
		link.href = href;
		
		return( link );
	}
}
