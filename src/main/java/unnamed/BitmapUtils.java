package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.valteno.android.common.application.WDTBaseApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates, loads and measures bitmaps.
 */
public final class BitmapUtils {
    // Size in dp of a map marker icon whose drawable has no size of its own.
    private static final float DEFAULT_MARKER_DP = 32f;

    private BitmapUtils() {
    }

    private static Context context() {
        return WDTBaseApplication.getInstance();
    }

    public static Bitmap createBitmap(int width, int height) {
        return createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return a new bitmap, or null when the size is not positive or memory runs out
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Rect getBitmapBounds(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The largest rectangle with the aspect width:height that fits in rect, centred in it (a
     * centre crop of rect).
     */
    public static Rect fitRectToAspect(Rect rect, int width, int height) {
        if (width <= 0 || height <= 0 || rect.width() <= 0 || rect.height() <= 0) {
            return new Rect(rect);
        }
        int fitWidth = rect.width();
        int fitHeight = (int) ((long) fitWidth * height / width);
        if (fitHeight > rect.height()) {
            fitHeight = rect.height();
            fitWidth = (int) ((long) fitHeight * width / height);
        }
        int left = rect.left + (rect.width() - fitWidth) / 2;
        int top = rect.top + (rect.height() - fitHeight) / 2;
        return new Rect(left, top, left + fitWidth, top + fitHeight);
    }

    /**
     * Decodes the image behind a URI, subsampled by a power of two while it stays at least
     * width x height (no subsampling when either is 0 or less).
     *
     * @return the bitmap, or null when the URI cannot be read or decoded
     */
    public static Bitmap loadScaledUri(Uri uri, int width, int height) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeUri(uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        return decodeUri(uri, options);
    }

    /**
     * Draws a drawable resource (bitmap or shape) at width x height.
     *
     * @return the bitmap, or null when the size is not positive or the resource is missing
     */
    public static Bitmap loadResourceScaled(int resourceId, int width, int height) {
        Drawable drawable = ResourceUtils.getDrawable(resourceId);
        if (drawable == null) {
            return null;
        }
        return drawToBitmap(drawable, width, height);
    }

    /**
     * @return a map marker icon made from the drawable of that name, or null when the app has no
     * such drawable
     */
    public static BitmapDescriptor getMarkerIconByName(String name) {
        int resourceId = ResourceUtils.getDrawableResourceId(name);
        if (resourceId == 0) {
            return null;
        }
        Drawable drawable = ResourceUtils.getDrawable(resourceId);
        if (drawable == null) {
            return null;
        }
        int defaultSize = (int) ScreenUtils.dpToPx(DEFAULT_MARKER_DP);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
        Bitmap bitmap = drawToBitmap(drawable, width, height);
        return bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null;
    }

    private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = createBitmap(width, height);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private static int sampleSize(int imageWidth, int imageHeight, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (imageWidth / (sample * 2) >= width && imageHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Decodes with the given options; with inJustDecodeBounds only the options' out fields are
     * filled. Returns null when nothing was decoded.
     */
    private static Bitmap decodeUri(Uri uri, BitmapFactory.Options options) {
        InputStream stream = null;
        try {
            stream = context().getContentResolver().openInputStream(uri);
            return stream != null ? BitmapFactory.decodeStream(stream, null, options) : null;
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Nothing left to do with a stream that fails to close.
                }
            }
        }
    }
}
