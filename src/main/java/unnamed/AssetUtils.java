package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.xml.PlistParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Reads bundled assets and content URIs.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    private static Context context() {
        return WDTBaseApplication.getInstance();
    }

    /**
     * @return the bytes of the asset at path (relative to the assets folder), or null when the
     * path is null or the asset cannot be read
     */
    public static byte[] readAssetBytes(String path) {
        if (path == null) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = context().getAssets().open(path);
            return readAll(stream);
        } catch (IOException e) {
            return null;
        } finally {
            close(stream);
        }
    }

    /**
     * @return the root dictionary of the plist asset at path, or null when the asset cannot be
     * read or holds no dictionary
     */
    public static Map<String, Object> readXmlAsset(String path) {
        InputStream stream = null;
        try {
            stream = context().getAssets().open(path);
            return new PlistParser(stream).getRoot();
        } catch (IOException e) {
            return null;
        } finally {
            close(stream);
        }
    }

    /**
     * @return the bytes behind a content or file URI, or null when it cannot be read
     */
    public static byte[] readUriBytes(Uri uri) {
        InputStream stream = null;
        try {
            stream = context().getContentResolver().openInputStream(uri);
            return stream != null ? readAll(stream) : null;
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            close(stream);
        }
    }

    /**
     * @return the MIME type the content resolver gives the URI, else the one its file extension
     * stands for; null when neither is known
     */
    public static String getUriMimeType(Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context().getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null && extension.length() > 0) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
        }
        return mimeType;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing left to do with a stream that fails to close.
            }
        }
    }
}
