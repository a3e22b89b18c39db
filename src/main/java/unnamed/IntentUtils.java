/*
 * Builds and fires Android intents for starting activities, sending in-app local broadcasts,
 * sharing a file, opening a store listing, and picking or capturing media. Every broadcast and
 * registration helper runs its action through withPackagePrefix, so a receiver registered with a
 * bare action matches a broadcast sent with the same bare action. The package name is read once
 * from WDTBaseApplication when the class loads, so that application instance must already exist
 * before first use. Photo and video capture first create a timestamped file under the public
 * Pictures folder and hand its URI both to the camera and back to the caller.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class IntentUtils {

    /**
     * Read once at class initialization and shared by every prefixing call.
     */
    private static final String packageName = WDTBaseApplication.getInstance().getPackageName();

    public static boolean isPackageInstalled(final String packagename) {
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
            // installed false.
            WDTBaseApplication.getInstance().getPackageManager().getApplicationInfo(packagename, 0);
            installed = true;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Does nothing when context or activity is null; a null bundle adds no extras and a zero flags
     * value adds no flags.
     */
    public static void startActivity(final Context context, final Class<?> activity, final Bundle bundle, final int flags) {
        if (context != null && activity != null) {
            final Intent intent = new Intent(context, activity);
            if (intent != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (flags != 0) {
                    intent.addFlags(flags);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * With package name "a.b", "REFRESH" becomes "a.b.REFRESH", while "a.b.REFRESH" comes back
     * unchanged. The test is a plain startsWith, so any string already beginning with the package
     * text is left alone, and a null str throws.
     */
    public static String withPackagePrefix(final String str) {
        if (!str.startsWith(IntentUtils.packageName)) {
            return String.format(Locale.getDefault(), "%s.%s", IntentUtils.packageName, str);
        }
        return str;
    }

    public static String qualifyName(final String name) {
        return withPackagePrefix(name);
    }

    /**
     * Uses the same prefixing as the broadcast helpers, so the two sides agree on the action
     * string.
     */
    public static void registerLocalReceiverForAction(final BroadcastReceiver broadcastReceiver, final String action) {
        final String actionWithPackagePrefix = withPackagePrefix(action);
        final IntentFilter filter = new IntentFilter(actionWithPackagePrefix);
        registerLocalReceiver(broadcastReceiver, filter);
    }

    public static void registerLocalReceiver(final BroadcastReceiver broadcastReceiver, final IntentFilter filter) {
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance()).registerReceiver(broadcastReceiver, filter);
    }

    public static void unregisterLocalReceiver(final BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    public static void sendLocalBroadcast(final Intent intent) {
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastAction(final String action) {
        final String actionWithPackagePrefix = withPackagePrefix(action);
        final Intent intent = new Intent(actionWithPackagePrefix);
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Receivers read the value under the extra key "data"; broadcastTwoInts uses "data1" and
     * "data2" instead.
     */
    public static void broadcastIntValue(final String action, final int i) {
        final String actionWithPackagePrefix = withPackagePrefix(action);
        final Intent intent = new Intent(actionWithPackagePrefix);
        intent.putExtra("data", i);
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastTwoInts(final String action, final int i, final int j) {
        final String actionWithPackagePrefix = withPackagePrefix(action);
        final Intent intent = new Intent(actionWithPackagePrefix);
        intent.putExtra("data1", i);
        intent.putExtra("data2", j);
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastParcelable(final String action, final Parcelable parcelable) {
        final String actionWithPackagePrefix = withPackagePrefix(action);
        final Intent intent = new Intent(actionWithPackagePrefix);
        intent.putExtra("data", parcelable);
        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Calls prepareForSharing on the application before building the intent, then wraps the send
     * in a chooser titled "Send File". A null EMAIL extra presets no recipient, and a null message
     * adds no text.
     */
    public static void shareFile(final Context context, final File file, final String subject, final String message) {
        WDTBaseApplication.getInstance().prepareForSharing();
        final Intent emailIntent = new Intent("android.intent.action.SEND");
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        emailIntent.putExtra("android.intent.extra.EMAIL", (String[]) null);
        emailIntent.setType("text/plain");
        if (message != null) {
            emailIntent.putExtra("android.intent.extra.TEXT", message);
        }
        // Lets the chosen app read the stream URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This later setType replaces the earlier text/plain, so the intent goes out as image/png.
        emailIntent.setType("image/png");
        emailIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        context.startActivity(Intent.createChooser(emailIntent, "Send File"));
    }

    public static void openPlayStoreListing(final Context context, final String packageName) {
        // A null or empty package name starts nothing; otherwise a VIEW intent opens the store
        // details page for that id.
        if (!StringUtils.isNullOrEmpty(packageName)) {
            final String packageQuery = String.format("https://play.google.com/store/apps/details?id=%s", packageName);
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(packageQuery)));
        }
    }

    public static void pickImage(final Activity activity, final int requestCode) {
        final Intent photoIntent = new Intent("android.intent.action.GET_CONTENT");
        photoIntent.setType("image/*");
        // The chosen image comes back to this activity's onActivityResult with requestCode.
        activity.startActivityForResult(photoIntent, requestCode);
    }

    /**
     * The camera is asked to write to the returned URI, so the caller must keep it to find the
     * photo. The request starts from the platform fragment first, then the support fragment, then
     * the activity. The result goes back to whichever one started it. If all three are null,
     * nothing starts, but a URI is still returned. The URI is null when no media file can be made.
     */
    public static Uri capturePhoto(final Activity activity, final Fragment fragment, final android.support.v4.app.Fragment supportFragment, final int requestCode) {
        // Type 1 makes createMediaFile produce an IMG_ name ending in .jpg.
        final Uri fileUri = getOutputUri(1);
        final Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The "output" extra tells the camera where to write; a null URI is passed along as is.
        cameraIntent.putExtra("output", fileUri);
        if (fragment != null) {
            fragment.startActivityForResult(cameraIntent, requestCode);
        } else if (supportFragment != null) {
            supportFragment.startActivityForResult(cameraIntent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(cameraIntent, requestCode);
        }
        return fileUri;
    }

    /**
     * Works like capturePhoto: type 2 yields a VID_ .mp4 file, the same fragment, support
     * fragment, activity order picks the starter, and the URI is returned even when nothing
     * starts.
     */
    public static Uri captureVideo(final Activity activity, final Fragment fragment, final android.support.v4.app.Fragment supportFragment, final int requestCode) {
        final Uri fileUri = getOutputUri(2);
        final Intent videoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        videoIntent.putExtra("output", fileUri);
        // In the platform's video-quality extra, 1 asks for high quality.
        videoIntent.putExtra("android.intent.extra.videoQuality", 1);
        if (fragment != null) {
            fragment.startActivityForResult(videoIntent, requestCode);
        } else if (supportFragment != null) {
            supportFragment.startActivityForResult(videoIntent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(videoIntent, requestCode);
        }
        return fileUri;
    }

    private static Uri getOutputUri(final int type) {
        final File mediaFile = createMediaFile(type);
        // No file means no URI, which the capture methods hand back as null.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    // type 1 is a photo, type 2 a video
    private static File createMediaFile(final int type) {
        File mediaFile = null;
        // Returns null when storage is not writable, when the AppMedia folder cannot be found or
        // made, or when type is neither 1 nor 2.
        if (ScreenUtils.isStorageWritable()) {
            final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppMedia");
            if (folder.exists() || folder.mkdirs()) {
                final Calendar cal = Calendar.getInstance();
                // Pattern gives year, month, day, an underscore, then 24-hour hours, minutes and
                // seconds in the default time zone.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                final String timestamp = sdf.format(cal.getTime());
                if (type == 1) {
                    mediaFile = new File(folder.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
                } else if (type == 2) {
                    mediaFile = new File(folder.getPath() + File.separator + "VID_" + timestamp + ".mp4");
                }
            }
        }
        return mediaFile;
    }
}
