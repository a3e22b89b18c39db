/*
 * Draws postcard style B with the same two entry points as style A and the same bottom overlays,
 * but with a different stack of layers. A full-size frame goes down first, then the icon,
 * temperature, location and date are drawn over it. There is no header, greeting or closing
 * border. The caption is skipped when it is empty and is drawn tilted. Size and footerHeight pass
 * between the steps through the inherited fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.whitelabel.R;

public class PostcardRendererB extends PostcardRenderer {

	public PostcardRendererB(Context context, WeatherConditions data) {
		super(context, data);
	}

	/**
	 * Draws into the caller's bitmap and returns it, or returns null once the context is gone.
	 */
	@Override
	public Bitmap renderBitmap(Bitmap bitmap, int width, int height,
			Bitmap cornerImage, Bitmap footer) {
		this.width = width;
		this.height = height;
		Context context = this.contextRef.get();
		if (context == null) {
			return null;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(0xff000000);
		// Behind the caller's photo, as in A.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawRect(0, 0, this.width, this.height, paint);

		drawAllLayers(inflater, canvas);
		drawOverlays(inflater, canvas, cornerImage, footer);

		return bitmap;
	}

	/**
	 * Returns a new bitmap, or null if the context is gone or allocation fails. The red fill shows
	 * wherever the URI image does not load.
	 */
	@Override
	public Bitmap renderUrl(String url, int width, int height,
			Bitmap cornerImage, Bitmap footer) {
		this.width = width;
		this.height = height;
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Bitmap bitmap = BitmapUtils.createBitmap(width, height);

		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(0xffff0000);
		canvas.drawRect(0, 0, this.width, this.height, paint);

		drawImageFromUrl(context, inflater, canvas, url);
		drawAllLayers(inflater, canvas);
		// As in renderBitmap, there is no final drawFrame here, so the overlays stay above the
		// frame.
		drawOverlays(inflater, canvas, cornerImage, footer);

		return bitmap;
	}

	/**
	 * Works like style A: the fitRectToAspect region of the loaded image is stretched to the full
	 * canvas, the image is recycled afterwards, and a failed load is skipped.
	 */
	private void drawImageFromUrl(Context context, LayoutInflater inflater,
			Canvas canvas, String uriString) {
		Bitmap bitmap = BitmapUtils.loadScaledUri(Uri.parse(uriString),
				this.width, this.height);
		if (bitmap == null) {
			return;
		}

		Rect srcRect = BitmapUtils.getBitmapBounds(bitmap);
		Rect dstRect = BitmapUtils.fitRectToAspect(srcRect, this.width,
				this.height);
		canvas.drawBitmap(bitmap, dstRect, new RectF(0, 0, this.width,
				this.height), this.paint);

		bitmap.recycle();
	}

	/**
	 * The frame is drawn first so that the icon and text sit on top of it.
	 */
	private void drawAllLayers(LayoutInflater inflater, Canvas canvas) {
		drawFrame(canvas);
		drawConditionsIcon(inflater, canvas);
		drawTemperature(inflater, canvas);
		drawLocationName(inflater, canvas);
		drawDateTime(inflater, canvas);
	}

	/**
	 * The frame drawable is scaled to the full canvas size; if it fails to load, the frame is
	 * simply left out.
	 */
	private void drawFrame(Canvas canvas) {
		int frameWidth = this.width;
		int frameHeight = this.height;
		Bitmap bitmap = BitmapUtils.loadResourceScaled(R.drawable.postcard_2_frame, frameWidth,
				frameHeight);

		if (bitmap == null) {
			return;
		}

		canvas.drawBitmap(bitmap, BitmapUtils.getBitmapBounds(bitmap),
				new RectF(0, 0, this.width, this.height), this.paint);

		bitmap.recycle();
	}

	private void drawConditionsIcon(LayoutInflater inflater, Canvas canvas) {
		ImageView conditionsIcon = (ImageView) inflater.inflate(
				com.go.abclocal.wpvi.android.weather.R.layout.postcard_b_conditionsicon, null);
		// A resource id of 0 skips the icon entirely.
		int iconResource = this.data.getConditionIconResource();
		if (iconResource != 0) {
			conditionsIcon.setImageResource(iconResource);

			int x = (int) (this.width * 0.05);
			int y = (int) (this.height * 0.03);
			int w = (int) (this.width * 0.125);
			int h = (int) (this.height * 0.125);

			measureAndLayout(conditionsIcon, w, h);
			drawViewAt(conditionsIcon, x, y, canvas);
		}
	}

	private void drawTemperature(LayoutInflater inflater, Canvas canvas) {
		TextView temperature = (TextView) inflater.inflate(
				com.go.abclocal.wpvi.android.weather.R.layout.postcard_b_temperature, null);
		String temperatureText = this.data.getTemperature().toString() + "\u00B0";
		temperature.setText(temperatureText);

		Rect r = new Rect();
		temperature.getPaint().getTextBounds(temperatureText, 0,
				temperatureText.length(), r);
		// Sized from the text bounds plus 10 px and right-aligned 20 px in from the edge; unlike
		// style A, it sits flush with the top (y = 0).
		int w = r.width() + 10;
		int h = (int) (this.height * 0.1875);
		int x = this.width - w - 20;
		int y = 0;
		measureAndLayout(temperature, w, h);
		drawViewAt(temperature, x, y, canvas);
	}

	/**
	 * The location name takes the top text slot that the greeting uses in style A, at 0.03 of the
	 * height.
	 */
	private void drawLocationName(LayoutInflater inflater, Canvas canvas) {
		TextView nameText = (TextView) inflater.inflate(
				com.go.abclocal.wpvi.android.weather.R.layout.postcard_b_locationname, null);
		nameText.setText(this.data.getLocationName());
		int x = (int) (this.width * 0.2);
		int y = (int) (this.height * 0.03);
		int w = (int) (this.width * 0.5);
		int h = (int) (this.height * 0.065);
		measureAndLayout(nameText, w, h);
		drawViewAt(nameText, x, y, canvas);
	}

	/**
	 * The date sits below the location name at 0.1 of the height and shows the time at render, not
	 * the data's time.
	 */
	private void drawDateTime(LayoutInflater inflater, Canvas canvas) {
		TextView datetime = (TextView) inflater.inflate(
				com.go.abclocal.wpvi.android.weather.R.layout.postcard_b_datetime, null);
		String pattern = "LLLL d, yyyy h:mm a";
		WDTDateFormatter sdf = new WDTDateFormatter(pattern);
		datetime.setText(sdf.format(WDTDate.now()));
		int x = (int) (this.width * 0.2);
		int y = (int) (this.height * 0.1);
		int w = (int) (this.width * 0.5);
		int h = (int) (this.height * 0.04);
		measureAndLayout(datetime, w, h);
		drawViewAt(datetime, x, y, canvas);
	}

	/**
	 * drawFooter runs before drawCaption and drawCornerImage, because both offset themselves by
	 * footerHeight.
	 */
	private void drawOverlays(LayoutInflater inflater, Canvas canvas,
			Bitmap cornerImage, Bitmap footer) {
		drawGradient(canvas);
		drawFooter(canvas, footer);
		drawCaption(inflater, canvas);
		drawCornerImage(canvas, cornerImage);
	}

	private void drawGradient(Canvas canvas) {
		int gradientWidth = this.width;
		// The gradient height is height / 3.64 truncated, for example 351 px for 1280, and it is
		// drawn flush with the bottom edge.
		int gradientHeight = (int) (this.height / 3.64);
		Bitmap bitmap = BitmapUtils.loadResourceScaled(
				R.drawable.postcard_1_gradient, gradientWidth, gradientHeight);

		if (bitmap == null) {
			return;
		}

		int dstTop = this.height - gradientHeight;
		canvas.drawBitmap(bitmap, BitmapUtils.getBitmapBounds(bitmap),
				new RectF(0, dstTop, 0 + gradientWidth, dstTop + gradientHeight),
				this.paint);

		bitmap.recycle();
	}

	/**
	 * Drawn unscaled at the bottom-left. A null footer leaves footerHeight at its previous value
	 * on this renderer.
	 */
	private void drawFooter(Canvas canvas, Bitmap footer) {
		if (footer == null) {
			return;
		}

		Rect srcRect = BitmapUtils.getBitmapBounds(footer);
		int width = srcRect.width();
		this.footerHeight = srcRect.height();

		int top = this.height - this.footerHeight;
		canvas.drawBitmap(footer, srcRect, new Rect(0, top, 0 + width, top
				+ footerHeight), this.paint);
	}

	private void drawCaption(LayoutInflater inflater, Canvas canvas) {
		String caption = this.data.getCaption();
		// A null or empty caption draws nothing, and the layout is not even inflated.
		if (StringUtils.isNullOrEmpty(caption)) {
			return;
		}

		TextView captionText = (TextView) inflater.inflate(
				com.go.abclocal.wpvi.android.weather.R.layout.postcard_b_caption, null);
		captionText.setText(caption);

		int margin = (int) (this.width * 0.05);
		int x = (int) (this.width * 0.28125);
		int w = (int) (this.width * 0.71875);
		int h = (int) (this.height * 0.2);
		int y = this.height - margin - this.footerHeight - h;

		// The rotation is −20 degrees about the caption box's centre. For width 720, height 1280
		// and a 100 px footer, the pivot is (202 + 258.5, 888 + 128) = (460.5, 1016). save/restore
		// keeps the rotation from tilting the corner image drawn next.
		canvas.save();
		canvas.rotate(-20, x + 0.5f * w, y + 0.5f * h);
		measureAndLayout(captionText, w, h);
		drawViewAt(captionText, x, y, canvas);
		canvas.restore();
	}

	/**
	 * Placed with the same layout as style A: 0.21875 of the width wide, with its height set by
	 * the source aspect ratio, just above the footer.
	 */
	private void drawCornerImage(Canvas canvas, Bitmap cornerImage) {
		if (cornerImage == null) {
			return;
		}

		Rect srcRect = BitmapUtils.getBitmapBounds(cornerImage);
		float aspect = (float) srcRect.height() / (float) srcRect.width();

		int margin = (int) (this.width * 0.05);
		int width = (int) (this.width * 0.21875);
		int height = (int) (aspect * width);
		int left = (int) (this.width * 0.046875);
		int top = this.height - margin - this.footerHeight - height;

		canvas.drawBitmap(cornerImage, srcRect, new Rect(left, top, left
				+ width, top + height), this.paint);
	}

	/**
	 * The views are detached, so an EXACTLY measure and a manual layout are needed before draw
	 * gives them a size.
	 */
	private void measureAndLayout(View view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * The translate is undone after drawing, so the caller's canvas transform is unchanged; inside
	 * drawCaption this keeps the rotation intact.
	 */
	private void drawViewAt(View view, int x, int y, Canvas canvas) {
		canvas.translate(x, y);
		view.draw(canvas);
		canvas.translate(-x, -y);
	}
}
