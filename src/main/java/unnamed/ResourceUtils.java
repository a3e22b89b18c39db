/*
 * Looks up Android resources through the application context held by WDTBaseApplication, either by
 * numeric id or by turning a name into a resource identifier. Empty names and id 0 return 0 or
 * null without calling into Resources, and name lookups return 0 when nothing matches. init only
 * stores the application's AssetManager in a static field.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.valteno.android.common.application.WDTBaseApplication;

import java.util.Locale;

public final class ResourceUtils {

    private static AssetManager assetManager;

    public static void init(Context applicationContext) {
        assetManager = applicationContext.getAssets();
    }

    /**
     * @return drawable resourceId (or 0 if none exists)
     */
    public static int getDrawableResourceId(String sIconName) {
        // Null, empty or "null" names return 0 without a lookup.
        if (StringUtils.isNullOrEmpty(sIconName)) {
            return 0;
        }

        final Context applicationContext = WDTBaseApplication.getInstance().getApplicationContext();
        final Resources resources = applicationContext.getResources();
        String sPackageName = applicationContext.getPackageName();

        // "Sun.PNG" becomes "sun". Lowercasing with Locale.US keeps the result independent of the
        // device language, then the ".png" suffix found by endsWith is cut.
        String sName = sIconName.toLowerCase(Locale.US);
        if (sName.endsWith(".png")) {
            sName = StringUtils.substringBeforeLast(sName, ".png");
        }

        // check mipmap-dir first, than check drawables
        int iDrawableId = resources.getIdentifier(sName, "mipmap", sPackageName);
        if (iDrawableId == 0) {
            iDrawableId = resources.getIdentifier(sName, "drawable", sPackageName);
        }

        return iDrawableId;
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawable(int drawableId) {
        // Id 0 returns null instead of being passed to Resources.
        if (drawableId == 0) {
            return null;
        }

        final Resources resouces = WDTBaseApplication.getInstance().getApplicationContext().getResources();
        // When ApiLevels.isLollipopMr1OrLater() is true, the overload that takes a theme is used,
        // with null so no theme is applied.
        return ApiLevels.isLollipopMr1OrLater() ? resouces.getDrawable(drawableId, null) : resouces.getDrawable(drawableId);
    }

    public static String getString(int stringId) {
        // Id 0 returns null; any other unknown id makes Context.getString throw
        // Resources.NotFoundException.
        if (stringId == 0) {
            return null;
        }

        return WDTBaseApplication.getInstance().getApplicationContext().getString(stringId);
    }

    /**
     * @param sKey
     *            Identifier of string in values.xml ("key" of string)
     * @return localized string in current language
     * 
     *         If sKey is null or empty, null is returned. If no localized string
     *         can be found, "" is returned.
     */
    public static String getStringByKey(String sKey) {
        // if parameter is null or empty, return null
        if (StringUtils.isNullOrEmpty(sKey)) {
            return null;
        }

        // we only need to replace "-" to "_"
        String sReplacedKey = sKey.replace("-", "_");
        // if starts with number add "_" at the beginning ("3D" =>> "_3D")
        if (StringUtils.isNumericRange(sReplacedKey, 0, 1)) {
            // "3d-map" becomes "_3d_map", matching resource names that cannot start with a digit.
            sReplacedKey = "_".concat(sReplacedKey);
        }

        final Context applicationContext = WDTBaseApplication.getInstance().getApplicationContext();
        final Resources res = applicationContext.getResources();

        final String sPackageName = applicationContext.getPackageName();
        final int iStringID = res.getIdentifier(sReplacedKey, "string", sPackageName);

        String sValue;
        // A key with no matching string yields "", so callers can tell a missing key (empty
        // string) from an empty argument (null).
        if (iStringID == 0) {
            sValue = null;
        } else {
            sValue = applicationContext.getString(iStringID);
        }

        if (sValue == null) {
            sValue = "";
        }

        return sValue;
    }

    /**
     * Unlike the other id-based getters here, there is no 0 check, so an unknown id throws from
     * Resources.
     */
    public static String[] getStringArray(int arrayId) {
        final Context applicationContext = WDTBaseApplication.getInstance().getApplicationContext();
        final Resources res = applicationContext.getResources();
        return res.getStringArray(arrayId);
    }

    public static int getColor(int colorId) {
        return WDTBaseApplication.getInstance().getApplicationContext().getResources().getColor(colorId);
    }

    public static TypedArray getTypedArray(int id) {
        return WDTBaseApplication.getInstance().getApplicationContext().getResources().obtainTypedArray(id);
    }

    /**
     * Get a resource identifier for the given resource name. sType is "string",
     * "drawable", ...
     */
    public static int getResourceIdByType(String sResourceName, String sType) {
        // Resources.getIdentifier returns 0 when the app package has no resource with that name
        // and type.
        if (StringUtils.isNullOrEmpty(sResourceName)) {
            return 0;
        }

        final Context applicationContext = WDTBaseApplication.getInstance().getApplicationContext();

        final Resources res = applicationContext.getResources();
        return res.getIdentifier(sResourceName, sType, applicationContext.getPackageName());
    }

    /**
     * @return null, if an exception was thrown
     */
    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, final int[] set) {
        // The caller owns the returned TypedArray and must recycle it.
        TypedArray xa = null;
        try {
            xa = context.obtainStyledAttributes(attrs, set, 0, 0);
        } catch (Resources.NotFoundException e) {
        }
        return xa;
    }

    /**
     * With bRecycle true, the array is recycled after reading and must not be used again. Any
     * exception, including one from a null array, is printed, and 0 is returned.
     */
    public static int getResourceIdFromArray(TypedArray xa, int index, boolean bRecycle) {
        int iResourceId = 0;
        try {
            iResourceId = xa.getResourceId(index, 0);
            if (bRecycle) {
                xa.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iResourceId;
    }
}
