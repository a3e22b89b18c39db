package unnamed;

import java.util.ArrayList;

/**
 * Media details. copy duplicates size and the frameUrls list; size and frameUrls must not be null.
 */
public class MediaInfo implements Cloneable {

	public Size size;
	public int cycles;
	public float frameDuration;
	public float pauseDuration;
	public ArrayList<String> frameUrls;
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return( copy() );
    }
	
	public MediaInfo copy() {
	
		MediaInfo info = new MediaInfo();
		
		info.size = size.copy();
		info.cycles =  cycles;
		info.frameDuration = frameDuration;
		info.pauseDuration = pauseDuration;
		// clone creates a new list that holds the same URL strings.
		info.frameUrls = (ArrayList<String>)frameUrls.clone();
		
		return( info );
	}	
}
