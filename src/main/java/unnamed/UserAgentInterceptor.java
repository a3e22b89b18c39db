/*
 * OkHttp interceptor that sets the User-Agent header on every request to a fixed string. The
 * string is either supplied or built once at construction from the app name, version and device
 * data.
 */
package unnamed;

import android.os.Build;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor() {
        this.userAgent = buildUserAgent();
    }

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    private String buildUserAgent() {
        String appName = WDTBaseApplication.getInstance().getAppName();
        String version = WDTBaseApplication.getInstance().getVersionName();
        // For example, app "Foo", version "1.0", model "M1", release "9" and SDK 28 give "Foo
        // Android 1.0 (M1 - Android 9, SDK 28)".
        return String.format(Locale.getDefault(), "%s Android %s (%s - Android %s, SDK %d)", appName, version, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The header is removed first, so the request ends up with exactly one User-Agent;
        // addHeader alone would add a second.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
