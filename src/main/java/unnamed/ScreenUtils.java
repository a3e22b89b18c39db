package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.valteno.android.common.application.WDTBaseApplication;

/**
 * Screen size, orientation and unit conversion, read from the application's resources.
 */
public final class ScreenUtils {
    // A device counts as a tablet from a smallest width of 600 dp (7-inch tablets and up).
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private ScreenUtils() {
    }

    private static Resources resources() {
        return WDTBaseApplication.getInstance().getResources();
    }

    public static boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isNotTablet() {
        return !isTablet();
    }

    public static boolean isPortrait() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static float dpToPx(float dp) {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float spToPx(float sp) {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when shared external storage is mounted for reading and writing.
     */
    public static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
