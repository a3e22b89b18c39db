/*
 * Opens a full-screen video over a source fragment. It picks a URL for the screen size, builds a
 * VideoFragment, optionally tracks a "video" analytics event, and adds the player to the
 * full-screen layout while hiding the source.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.support.v4.app.Fragment;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.whitelabel.fragments.mediaViewer.VideoFragment;

public class VideoNavigator
{
    public static void showVideoForLocation(final VideoEntry videoEntry,
                                                  final Fragment source,
                                                  final JsonObject payload)
    {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // The current screen width and height choose the URL. If the chosen path has no value,
        // showVideo does nothing.
        showVideo(videoEntry.findVideoUrl(new Size(width, height)), source, payload);
    }

    public static void showVideo(final String videoPath,
                                       final Fragment source,
                                       final JsonObject payload)
    {
        // A null or empty path neither shows a video nor tracks an event.
        if (StringUtils.hasValue(videoPath))
        {
            VideoFragment pAlertVideoFragment = new VideoFragment();
            pAlertVideoFragment.setVideoUrl(videoPath);

            if (payload != null)
            {
                AnalyticsManager.getInstance().trackWithData("video", payload, null);
            }

            // source must be attached, since getActivity() is dereferenced. The back-stack entry
            // is named with the source's tag, so popping it removes the video and shows the source
            // again, with the last two animations.
            source.getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.transition_from_right,
                            R.anim.transition_to_left,
                            R.anim.transition_to_right,
                            R.anim.transition_from_left
                    )
                    .add(R.id.fullScreenLayout, pAlertVideoFragment)
                    .hide(source)
                    .addToBackStack(source.getTag())
                    .commit();

        }
    }
}
