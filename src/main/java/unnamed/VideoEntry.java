package unnamed;

import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;

/**
 * Video metadata with its renditions and thumbnails. copy duplicates the link, lists, sources,
 * thumbnails and info, but shares the strings and the date.
 */
public class VideoEntry implements MediaProvider {
	
	public WDTDate date;
	public String title;
	public String summary;
	public String slug;
	public String id;
	public Link link;
	public String category;
	public String author;
	public String source;
	public ArrayList<VideoSource> sources;
	public ArrayList<Thumbnail> thumbnails;
	public MediaInfo info;
	
	public VideoEntry() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so CloneNotSupportedException is never thrown from here.
		return( copy() );
    }

	public void clear() {
	
		date = null;
		title = null;
		summary = null;
		slug = null;
		id = null;
		category = null;
		author = null;
		source = null;
		link = null;
		// Lists are reset to empty rather than null, so lookups after clear find nothing instead
		// of throwing.
		sources = new ArrayList<VideoSource>();
		thumbnails = new ArrayList<Thumbnail>();
		info = null;
	}
	
	public VideoEntry copy() {
	
		VideoEntry entry = new VideoEntry();
		
		// The date reference is shared with the copy, not duplicated.
		entry.date = date;
		entry.title = title;
		entry.summary = summary;
		entry.slug = slug;
		entry.id = id;
		entry.link = (link != null) ? (link.copy()) : (null);
		entry.category = category;
		entry.author = author;
		entry.source = source;
		
		// Deep copy utility lists
		if (sources != null) {
			// Built only when the source list exists. A null list stays null in the copy.
			entry.sources = new ArrayList<VideoSource>();
			
			for (VideoSource source : sources) {
				entry.sources.add(source.copy());
			}
		}

		if (thumbnails != null) {
			entry.thumbnails = new ArrayList<Thumbnail>();
			
			for (Thumbnail thumb : thumbnails) {
				entry.thumbnails.add(thumb.copy());
			}
		}
		
		// Deep copy simple object
		if (info != null) {
			entry.info = info.copy();
		}
		
		return( entry );
	}

	// Get a video suitable for targetSize displays
	public String findVideoUrl(Size targetSize) {
	
		if (targetSize == null) {
			// A null target defaults to 360 by 360. Only the width takes part in matching.
			targetSize = new Size(360, 360);
		}
		
		// Try to find a good, HTTP streamable video
		String videoUrlStr = findSourceUrl("video/mp4", targetSize);
		
		if (videoUrlStr == null) {

			// MP4 is preferred. HLS is tried only when no MP4 source matched.
			videoUrlStr = findSourceUrl("application/x-mpegURL", targetSize);
		}

		// If still null, try to find a video
		if (videoUrlStr == null) {
			videoUrlStr = getFirstVideoUrl();
		}		
		
		return( videoUrlStr );
	}	
	
	// Returns the first video URL found
	public String getFirstVideoUrl() {
	
		// Checks sources in list order and returns the first whose mediaType is "video". sources
		// must not be null here.
		for (VideoSource source : sources) {		
			if (source.mediaType != null && source.mediaType.equals("video")) {
				return source.url;
			}
		}
		
		return null;
	}
	
	// Gets the URL of the mimeType source whose width is closest to imageSize
	public String findSourceUrl(String mimeType, Size imageSize) {
	
		VideoSource closestSource = null;
	
		for (VideoSource source : sources) {
			if (source.mimeType != null && source.mimeType.equals(mimeType)) {
				// Picks the closest source by absolute width difference, e.g. a target of 360
				// picks 320 (diff 40) over 480 (diff 120). The comparison is strict, so on a tie
				// the earlier source wins. Height is ignored.
				if (closestSource == null || Math.abs(imageSize.width - source.size.width) < Math.abs(imageSize.width - closestSource.size.width)) {
					closestSource = source;
				}
			}
		}
		
		return((closestSource != null) ? (closestSource.url) : (null));
	}
	
	// Gets a thumbnail URL suitable for imageSize displays
	public String findThumbnailUrl(Size imageSize) {
	
		Thumbnail closestThumbnail = null;
	
		// Every thumbnail competes under the same width rule, and an empty list returns null.
		for (Thumbnail thumb : thumbnails) {
			if (closestThumbnail == null || Math.abs(imageSize.width - thumb.size.width) < Math.abs(imageSize.width - closestThumbnail.size.width)) {
				closestThumbnail = thumb;
			}
		}
		
		return((closestThumbnail != null) ? (closestThumbnail.url) : (null));
	}
	
	// Video media item
	@Override
	public MediaItem getMedia() {
	
		MediaItem mediaItem = new MediaItem();
		
		// The fallback order is video/mp4, then video/mp4-h264bp-aac, then HLS, then any video
		// source. This order has one more step than findVideoUrl.
		String videoUrl = findSourceUrl("video/mp4", new Size(360f, 360f));
		
		// Try to find a good, HTTP streamable video
		if (videoUrl == null) {
			videoUrl = findSourceUrl("video/mp4-h264bp-aac", new Size(360f, 360f));
		}
		
		// Try to find a good HLS (HTTP Live Streaming) video
		if (videoUrl == null) {
			videoUrl = findSourceUrl("application/x-mpegURL", new Size(360f, 360f));
		}
		
		// If still null, try to find a video
		if (videoUrl == null) {
			videoUrl = getFirstVideoUrl();
		}
		
		// Fields are filled crosswise: the video URL goes in the description, the thumbnail URL in
		// the title, and the entry title in the credit.
		mediaItem.setDescription(videoUrl);
		
		String thumbnailUrl = findThumbnailUrl(new Size(360f, 360f));
		mediaItem.setTitle(thumbnailUrl);
		mediaItem.setCredit(title);
		mediaItem.setType(MediaItem.MediaKind.VIDEO);
		
		return( mediaItem );
	}
}
