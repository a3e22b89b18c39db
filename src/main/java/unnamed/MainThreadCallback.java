/*
 * OkHttp Callback that reads a successful response's body into a byte array and reports the
 * outcome through onSuccess or onError, optionally posted to the main thread through a Handler.
 * Every outcome, including a failure without a response, goes through one of the two dispatch
 * methods, which close the response after the subclass callback returns.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class MainThreadCallback implements Callback {

    private Handler handler;

    public MainThreadCallback(boolean useMainThread) {
        // With useMainThread false, the callbacks run on whatever thread OkHttp calls this object
        // on.
        this.handler = useMainThread ? ThreadUtils.getMainHandler() : null;
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // A non-2xx code is reported as an IOException with the response attached, so onError can
        // inspect the code. A read failure in bytes() also goes to onError.
        if (response.isSuccessful()) {
            try {
                byte[] bytes = response.body().bytes();
                dispatch(call, response, bytes);
            } catch (IOException e) {
                dispatch(call, response, e);
            }
        } else {
            dispatch(call, response, new IOException("Unexpected code " + response));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed call has no response, so onError receives null and closeResponse skips it.
        dispatch(call, null, e);
    }

    private void dispatch(final Call call, final Response response, final byte[] bytes) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(call, response, bytes);
                    // The response is closed only after the callback, so it stays usable inside
                    // onSuccess and onError.
                    HttpUtils.closeResponse(response);
                }
            });
        } else {
            onSuccess(call, response, bytes);
            HttpUtils.closeResponse(response);
        }
    }

    private void dispatch(final Call call, final Response response, final IOException error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(call, response, error);
                    HttpUtils.closeResponse(response);
                }
            });
        } else {
            onError(call, response, error);
            HttpUtils.closeResponse(response);
        }
    }

    public abstract void onSuccess(Call call, Response response, byte[] bytes);
    public abstract void onError(Call call, Response response, IOException error);
}
