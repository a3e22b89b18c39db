package unnamed;

import java.util.ArrayList;

/**
 * Media details. copy duplicates size and the tags list; size and tags must not be null.
 */
public class MediaInfo implements Cloneable {

	public Size size;
	public int rotation;
	public float startTime;
	public float endTime;
	public ArrayList<String> tags;
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return( copy() );
    }
	
	public MediaInfo copy() {
	
		MediaInfo info = new MediaInfo();
		
		info.size = size.copy();
		info.rotation =  rotation;
		info.startTime = startTime;
		info.endTime = endTime;
		// clone creates a new list that holds the same tag strings.
		info.tags = (ArrayList<String>)tags.clone();
		
		return( info );
	}	
}
