/*
 * Draws postcard style A as a stack of layers on one Canvas: a background, a header strip with
 * icon, temperature, date, greeting and location, then a bottom gradient, footer, caption and
 * corner image, and last a full-size border. The text and icon layers are inflated from layouts,
 * sized with measureAndLayout and painted at fractions of the target size with drawViewAt.
 * renderBitmap draws over a photo the caller supplies, and renderUrl first loads the photo from a
 * URI into a new bitmap. The draw steps share width, height and footerHeight through fields, so
 * their order matters.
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

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.dates.WDTDate;

public class PostcardRendererA extends PostcardRenderer {

	public PostcardRendererA(Context context, WeatherConditions data) {
		super(context, data);
	}

	/**
	 * Draws into the caller's bitmap in place and returns that same object. It returns null only
	 * when the context is gone, after the size fields have already been updated.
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
		// The black fill goes behind the caller's photo and shows wherever neither the photo nor a
		// layer covers the canvas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawRect(0, 0, this.width, this.height, paint);

		drawAllLayers(inflater, canvas);
		drawOverlays(inflater, canvas, cornerImage, footer);
		drawBorder(canvas);

		return bitmap;
	}

	/**
	 * Allocates a new bitmap and fills it opaque red. The red stays visible wherever the URI image
	 * fails to load or leaves gaps, because nothing else fills the whole canvas until the border.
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
		drawOverlays(inflater, canvas, cornerImage, footer);
		drawBorder(canvas);

		return bitmap;
	}

	/**
	 * The rectangle from fitRectToAspect is passed as the source region, so that part of the
	 * loaded image is stretched over the whole canvas. The image is recycled right after drawing,
	 * and a failed load leaves the canvas unchanged.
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

	private void drawAllLayers(LayoutInflater inflater, Canvas canvas) {
		drawHeader(inflater, canvas);
		drawConditionsIcon(inflater, canvas);
		drawTemperature(inflater, canvas);
		drawDateTime(inflater, canvas);
		drawGreeting(inflater, canvas);
		drawLocationName(inflater, canvas);
	}

	/**
	 * The header strip spans the full width at 0.15625 of the height, for example 200 px on a 1280
	 * px tall postcard.
	 */
	private void drawHeader(LayoutInflater inflater, Canvas canvas) {
		ImageView headerBg = (ImageView) inflater.inflate(
				R.layout.postcard_a_headerbg, null);
		measureAndLayout(headerBg, this.width,
				(int) (this.height * 0.15625));
		drawViewAt(headerBg, 0, 0, canvas);
	}

	private void drawConditionsIcon(LayoutInflater inflater, Canvas canvas) {
		ImageView conditionsIcon = (ImageView) inflater.inflate(
				R.layout.postcard_a_conditionsicon, null);
		// A resource id of 0 means there is no icon name or no matching drawable, so the icon is
		// skipped.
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
				R.layout.postcard_a_temperature, null);
		String temperatureText = this.data.getTemperature().toString() + "\u00B0";
		temperature.setText(temperatureText);

		Rect r = new Rect();
		temperature.getPaint().getTextBounds(temperatureText, 0,
				temperatureText.length(), r);
		int w = r.width() + 10;
		int h = (int) (this.height * 0.1875);
		int x = this.width - w - 20;
		int y = (int) (this.height * 0.018);
		measureAndLayout(temperature, w, h);
		drawViewAt(temperature, x, y, canvas);
	}

	private void drawDateTime(LayoutInflater inflater, Canvas canvas) {
		TextView datetime = (TextView) inflater.inflate(
				R.layout.postcard_a_datetime, null);
		String pattern = "LLLL d, yyyy h:mm a";
		// The time comes from WDTDate.now() at render time, not from the weather data.
		WDTDateFormatter sdf = new WDTDateFormatter(pattern);
		datetime.setText(sdf.format(WDTDate.now()));
		int x = (int) (this.width * 0.2);
		int y = (int) (this.height * 0.03);
		int w = (int) (this.width * 0.5);
		int h = (int) (this.height * 0.03);
		measureAndLayout(datetime, w, h);
		drawViewAt(datetime, x, y, canvas);
	}

	/**
	 * Only positioned here; the greeting text comes from the layout itself.
	 */
	private void drawGreeting(LayoutInflater inflater, Canvas canvas) {
		TextView greeting = (TextView) inflater.inflate(
				R.layout.postcard_a_greetingsfrom, null);
		int x = (int) (this.width * 0.2);
		int y = (int) (this.height * 0.058);
		int w = (int) (this.width * 0.5);
		int h = (int) (this.height * 0.05);
		measureAndLayout(greeting, w, h);
		drawViewAt(greeting, x, y, canvas);
	}

	private void drawLocationName(LayoutInflater inflater, Canvas canvas) {
		TextView nameText = (TextView) inflater.inflate(
				R.layout.postcard_a_locationname, null);
		nameText.setText(this.data.getLocationName());
		int x = (int) (this.width * 0.2);
		int y = (int) (this.height * 0.1);
		int w = (int) (this.width * 0.5);
		int h = (int) (this.height * 0.05);
		measureAndLayout(nameText, w, h);
		drawViewAt(nameText, x, y, canvas);
	}

	/**
	 * drawFooter must run before drawCaption and drawCornerImage, because both read the
	 * footerHeight it sets.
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
		// For example, a 1280 px tall postcard gets a gradient 351 px tall (1280 / 3.64
		// truncated), anchored to the bottom edge.
		int gradientHeight = (int) (this.height / 3.64);
		Bitmap bitmap = BitmapUtils.loadResourceScaled(
				com.valteno.android.whitelabel.R.drawable.postcard_1_gradient, gradientWidth, gradientHeight);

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
	 * The footer is drawn at its own pixel size, unscaled, from the bottom-left corner. When
	 * footer is null, footerHeight keeps whatever value it already had on this renderer.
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
		TextView captionText = (TextView) inflater.inflate(
				R.layout.postcard_a_caption, null);
		captionText.setText(this.data.getCaption());

		int margin = (int) (this.width * 0.05);
		int x = (int) (this.width * 0.28125);
		int w = (int) (this.width * 0.71875);
		int h = (int) (this.height * 0.2);
		// Example with width 720, height 1280 and a 100 px footer: margin = 36, x = 202, w = 517,
		// h = 256, and y = 1280 − 36 − 100 − 256 = 888.
		int y = this.height - margin - this.footerHeight - h;

		measureAndLayout(captionText, w, h);
		drawViewAt(captionText, x, y, canvas);
	}

	private void drawCornerImage(Canvas canvas, Bitmap cornerImage) {
		if (cornerImage == null) {
			return;
		}

		Rect srcRect = BitmapUtils.getBitmapBounds(cornerImage);
		// The aspect ratio is height over width, so the scaled height follows the source's shape.
		// With width 720 and a source twice as wide as tall, width = 157, height = 78, left = 33
		// and, with a 100 px footer, top = 1280 − 36 − 100 − 78 = 1066.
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
	 * The border is scaled to the full canvas and drawn last, so it covers every earlier layer.
	 */
	private void drawBorder(Canvas canvas) {
		int borderWidth = this.width;
		int borderHeight = this.height;
		Bitmap bitmap = BitmapUtils.loadResourceScaled(
				com.valteno.android.whitelabel.R.drawable.postcard_1_border, borderWidth, borderHeight);

		if (bitmap == null) {
			return;
		}

		canvas.drawBitmap(bitmap, BitmapUtils.getBitmapBounds(bitmap),
				new RectF(0, 0, this.width, this.height), this.paint);

		bitmap.recycle();
	}

	/**
	 * Inflated views never join a window, so they must be measured with EXACTLY specs and laid out
	 * by hand before draw. Without this step they would have zero size and draw nothing.
	 */
	private void measureAndLayout(View view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * A view draws at its own origin, so the canvas is shifted to (x, y) and shifted back, leaving
	 * later layers unaffected.
	 */
	private void drawViewAt(View view, int x, int y, Canvas canvas) {
		canvas.translate(x, y);
		view.draw(canvas);
		canvas.translate(-x, -y);
	}
}
