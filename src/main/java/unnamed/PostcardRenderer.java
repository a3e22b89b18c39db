/*
 * Holds the shared state and entry point for drawing a weather postcard onto a bitmap.
 * createRenderer picks a concrete style from WeatherConfig. The subclasses store the target size
 * in width and height on every render call and then run their draw steps against these fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.lang.ref.WeakReference;

public abstract class PostcardRenderer {
	protected int width;
	protected int height;
	/**
	 * Held weakly, so the render methods return null once the context has been collected.
	 */
	protected WeakReference<Context> contextRef;
	protected Paint paint;
	protected WeatherConditions data;
	/**
	 * Written by a subclass's drawFooter and read afterwards by the caption and corner image steps
	 * to sit above the footer; it stays 0 until a footer has been drawn.
	 */
	protected int footerHeight;

	public static PostcardRenderer createRenderer(Activity activity,
			WeatherConditions data) {
		// Style 2 selects PostcardRendererB; every other value, including unknown ones, falls back
		// to PostcardRendererA.
		switch (WeatherConfig.getPostcardStyle()) {
		case 2:
			return new PostcardRendererB(activity, data);
		default:
			return new PostcardRendererA(activity, data);
		}
	}

	public PostcardRenderer(Context context, WeatherConditions data) {
		this.contextRef = new WeakReference<Context>(context);
		this.paint = new Paint();
		this.data = data;
	}

	public abstract Bitmap renderBitmap(Bitmap bitmap, int width, int height,
			Bitmap cornerImage, Bitmap footer);

	public abstract Bitmap renderUrl(String url, int width, int height,
			Bitmap cornerImage, Bitmap footer);
}
