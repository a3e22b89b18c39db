/*
 * Base fragment for picking or capturing a photo or video and uploading it with a title, email and
 * description. The caller sets the mode, the uploader and the views before onActivityCreated. That
 * method then starts the camera or a content chooser, and onActivityResult shows a scaled preview
 * or leaves the screen when the pick is cancelled. The upload click validates input, reads the
 * media bytes, and shows a touch-blocking progress view until the upload callback hides it and
 * leaves on success.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public abstract class PhotoUploadFragment extends Fragment {

	private boolean photoMode = false;
	private boolean videoMode = false;

	/**
	 * The request codes tell the results apart in onActivityResult; video results have no case
	 * there, so they get no preview.
	 */
	private final int PHOTO_REQUEST_CODE = 2;
	private final int VIDEO_REQUEST_CODE = 3;
	private final int CHOOSER_REQUEST_CODE = 1;

	private String title = "Photo Upload";

	private TextView titleView;
	private EditText titleField;
	private EditText descriptionField;
	private EditText emailField;
	private ImageView imageView;
	private MediaFeedLoader uploader;

	private View uploadButton;

	/**
	 * Must be called before onActivityCreated, which uses uploadButton and titleView at once.
	 */
	public void setViews(TextView titleView, EditText titleEdit, EditText descEdit, EditText emailEdit, ImageView imageView, View progressView, View uploadButton) {
		this.titleView = titleView;
		this.titleField = titleEdit;
		this.descriptionField = descEdit;
		this.emailField = emailEdit;
		this.imageView = imageView;
		this.progressView = progressView;
		this.uploadButton = uploadButton;
	}

	/**
	 * In capture modes this is the target URI returned before the camera runs; in chooser mode it
	 * is set from the result.
	 */
	private Uri mediaUri;

	private View progressView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupUploadButton();

		if (photoMode) {
			// The URI is known before capture, which is why the photo result case reads mediaUri
			// rather than the result intent.
			mediaUri = IntentUtils.capturePhoto(null, null, this, PHOTO_REQUEST_CODE);
			title = "Photo Upload";

		} else if (videoMode) {
			mediaUri = IntentUtils.captureVideo(null, null, this, VIDEO_REQUEST_CODE);
			title = "Video Upload";

		} else {
			// No mode set: the chooser offers images and videos, and the title stays at its
			// initial "Photo Upload".
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
			startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), CHOOSER_REQUEST_CODE);
		}

		if (title != null) {
			titleView.setText(title);
		}
	}

	private void setupUploadButton() {
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboardForActivity(getActivity());

				// Clicking before any media is chosen does nothing, with no message.
				if (mediaUri == null) {
					return;
				}

				String titleString = titleField.getText().toString().trim();
				String emailString = emailField.getText().toString().trim();

				// Description is optional; only title and email are required after trimming.
				if (StringUtils.isNullOrEmpty(titleString) || StringUtils.isNullOrEmpty(emailString)) {
					Toast.makeText(getActivity(), "Title or Email not entered", Toast.LENGTH_LONG).show();
					return;
				}

				// The whole file is read into memory within the click handler before uploading.
				byte[] data = AssetUtils.readUriBytes(mediaUri);
				String mimeType = AssetUtils.getUriMimeType(mediaUri);

				// Unreadable media or an unknown type ends the click silently, before the progress
				// view is shown.
				if (data == null || mimeType == null) {
					return;
				}

				// The progress view consumes all touches until the callback removes the listener,
				// which blocks a second upload click.
				progressView.setVisibility(View.VISIBLE);
				// Swallow touches while the upload is running
				progressView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				String description = descriptionField.getText().toString();
				uploader.uploadMedia(titleString, emailString, description, mimeType, data, uploadCallback);
			}
		});
	}

	/**
	 * A null errorMessage means success: the success text is shown and the fragment is popped; on
	 * error the message is shown and the form stays.
	 */
	private MediaFeedLoader.UploadCallback uploadCallback = new MediaFeedLoader.UploadCallback() {
		@Override
		public void onResult(String errorMessage) {
			progressView.setVisibility(View.GONE);
			progressView.setOnTouchListener(null);

			String message = errorMessage != null ? errorMessage : "Upload successful, it may take a few minutes for it to show up in the feed.";
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			if (errorMessage == null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays true unless the result is RESULT_OK, so a cancelled or failed pick leaves the
		// fragment.
		boolean noData = true;

		if (resultCode == Activity.RESULT_OK) {
			noData = false;

			switch (requestCode) {

				case PHOTO_REQUEST_CODE: {
					// Decoded to the image view's current size, so the view must already be laid
					// out.
					Bitmap bitmap = BitmapUtils.loadScaledUri(mediaUri, imageView.getWidth(), imageView.getHeight());
					imageView.setImageBitmap(bitmap);
				}
				break;

				case CHOOSER_REQUEST_CODE: {
					// The chooser result carries the picked item's URI in the intent data.
					mediaUri = data.getData();

					if (mediaUri != null) {
						Bitmap bitmap = BitmapUtils.loadScaledUri(mediaUri, imageView.getWidth(), imageView.getHeight());
						imageView.setImageBitmap(bitmap);
					}
				}
				break;

			}
		}

		if (noData) {
			String errorMessage = null;

			if (errorMessage != null) {

				new AlertDialog.Builder(getActivity()).setMessage(errorMessage).
						setPositiveButton("Close", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).
						show();

			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * The modes exclude each other; the last setter called before onActivityCreated decides which
	 * flow starts.
	 */
	public void setNoMode() {
		videoMode = photoMode = false;
	}

	public void setPhotoMode() {
		videoMode = false;
		photoMode = true;
	}

	public void setVideoMode() {
		videoMode = true;
		photoMode = false;
	}

	public void setUploader(MediaFeedLoader uploader) {
		this.uploader = uploader;
	}
}
