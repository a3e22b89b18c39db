/*
 * Static helpers for OkHttp: building requests from a URL, query parameters and headers, adding
 * Basic auth, and turning a response or exception into an error message. They also cancel calls,
 * provide a simple in-memory cookie jar and close response bodies, moving the close off the main
 * thread when called from it.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static Request buildRequest(String urlStr, Map<String, String> params, Map<String, String> headers) {
        return buildRequestBuilder(urlStr, params, headers)
                .build();
    }

    public static Request.Builder buildRequestBuilder(String urlStr, Map<String, String> params, Map<String, String> headers) {
        // urlStr must parse as an http or https URL; HttpUrl.parse returns null otherwise, and
        // newBuilder is then called on null.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(urlStr)
                .newBuilder();

        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // addQueryParameter percent-encodes each pair and appends it after any query
                // already present in urlStr.
                httpUrlBuilder.addQueryParameter(key, value);
            }
        }

        Request.Builder httpBuilder = new Request.Builder()
                .url(httpUrlBuilder.build());

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // addHeader appends rather than replaces, so headers already on the builder are
                // kept.
                httpBuilder.addHeader(key, value);
            }
        }

        return httpBuilder;
    }

    public static Request.Builder addBasicAuth(Request.Builder requestBuilder, String user, String password) {
        String authPlainText = String.format("%s:%s", user, password);
        // NO_WRAP keeps the encoded value on one line, as a header value needs. For example, user
        // "a" and password "b" give "a:b", which encodes to "YTpi".
        String authEncoded = Base64.encodeToString(authPlainText.getBytes(), Base64.NO_WRAP);
        requestBuilder.addHeader("Authorization", String.format("Basic %s", authEncoded));
        return requestBuilder;
    }

    /**
     * A response code and message take precedence over the exception text. A 404 "Not Found" gives
     * "404: Not Found", and with neither a usable response nor an error the result is "unknown
     * error".
     */
    public static String describeError(Response response, IOException error) {
        int responseCode = (response != null) ? response.code() : 0;
        String responseMessage = (response != null) ? response.message() : null;
        String errorMessage = (error != null) ? error.getLocalizedMessage() : "unknown error";

        if (responseCode != 0 && responseMessage != null) {
            errorMessage = String.format("%d: %s", responseCode, responseMessage);
        }
        return errorMessage;
    }

    public static void cancelCall(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    public static CookieJar createCookieJar() {
        return new CookieJar() {
            // Keyed by the exact HttpUrl, so cookies are only returned for a request to the
            // identical URL. Each response's cookies replace the earlier list for that URL.
            private final HashMap<HttpUrl, List<Cookie>> cookies = new HashMap<HttpUrl, List<Cookie>>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                this.cookies.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> urlCookies = cookies.get(url);
                return urlCookies != null ? urlCookies : new ArrayList<Cookie>();
            }
        };
    }

    public static void closeResponse(final Response response) {
        if (response != null && response.body() != null) {
            // On the main thread the close is handed to a new thread; on any other thread it runs
            // inline.
            if (ThreadUtils.isMainThread()) {
                ThreadUtils.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        response.body().close();
                    }
                });
            } else {
                response.body().close();
            }
        }
    }
}
