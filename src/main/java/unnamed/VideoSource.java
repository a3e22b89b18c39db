/*
 * Describes one downloadable rendition of a video: media type, MIME type, URL, pixel size,
 * bitrate, file size and duration. copy duplicates the Size and keeps the other values as they
 * are.
 */
package unnamed;

public class VideoSource implements Cloneable {

	public String mediaType;
	public String url;
	public String mimeType;
	public Size size;
	public long bitrate;
	public long fileSize;
	public long duration;
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return( copy() );
    }

	public VideoSource() {
	}
	
	public VideoSource copy() {

		VideoSource source = new VideoSource();

		source.mediaType = mediaType;
		source.url = url;
		source.mimeType = mimeType;
		// size must be set before copying, or copy throws NullPointerException.
		source.size = size.copy();
		source.bitrate = bitrate;
		source.fileSize = fileSize;
		source.duration = duration;

		return( source );
	}
}
