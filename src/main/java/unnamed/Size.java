/*
 * Mutable width and height pair; copy and clone return a new Size with the same values.
 */
package unnamed;

public class Size implements Cloneable {

	public float width;
	public float height;
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return( copy() );
    }
	
	/**
	 * The no-argument form starts at 0 by 0.
	 */
	public Size() {
	
		this.width = 0f;
		this.height = 0f;
	}
	
	public Size(float width, float height) {
	
		this.width = width;
		this.height = height;
	}
	
	public Size copy() {
	
		return( new Size(width, height) );
	}
}
