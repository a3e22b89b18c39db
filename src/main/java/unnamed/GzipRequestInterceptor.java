/*
 * OkHttp interceptor that gzip-compresses request bodies as they are written and adds a
 * Content-Encoding: gzip header. Requests without a body, or that already carry an encoding, pass
 * through untouched.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Skipping requests that already carry Content-Encoding avoids compressing a body twice or
        // relabelling another encoding.
        if (originalRequest.body() == null ||
            originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }

            @Override public long contentLength() {
                // -1 tells OkHttp the length is unknown, so the body is streamed without a
                // Content-Length header.
                return -1; // We don't know the compressed length in advance!
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer and flushes it into the underlying
                // sink; without it the compressed body would be incomplete.
                gzipSink.close();
            }
        };
    }
}
