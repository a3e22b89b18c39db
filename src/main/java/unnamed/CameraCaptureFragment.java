/*
 * Inflates the camera-capture layout and passes its header text, title, description and email
 * fields, image, progress layout and upload button to the PhotoUploadFragment base through
 * setViews. It then marks the main activity as inactive on the application singleton before
 * returning the view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.whitelabel.application.WHTApplication;

public class CameraCaptureFragment extends PhotoUploadFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_capture_image, container, false);
        // The image view's id comes from the digits SDK's R class rather than the app's own R
        // class, so that layout must contain a view with that library id.
        setViews((TextView)view.findViewById(R.id.headerTextView),(EditText)view.findViewById(R.id.imageTitle),
                (EditText)view.findViewById(R.id.imageDesc),(EditText)view.findViewById(R.id.imageUserEmail),
                (ImageView)view.findViewById(com.digits.sdk.android.R.id.imageView),view.findViewById(R.id.progressBarLayout),view.findViewById(R.id.uploadButton));
        // The cast needs the application singleton to be a WHTApplication, or it throws
        // ClassCastException.
        WHTApplication application = (WHTApplication)WDTBaseApplication.getInstance();
        application.setMainActivityActive(false);
        return view;
    }
}
