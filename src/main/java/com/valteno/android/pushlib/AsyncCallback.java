/*
 * Adapts OkHttp's Callback into two hooks: onBytes receives a successful body already read into
 * memory, and onError receives every failure. Both are run either directly on OkHttp's callback
 * thread or posted to the main thread, and the response is closed after the hook returns.
 */
package com.valteno.android.pushlib;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

abstract class AsyncCallback implements Callback {

  private Handler handler;

  /**
   * When false, the hooks run on whichever thread OkHttp uses to deliver the callback.
   */
  public AsyncCallback(boolean mainThread) {
    // Post results through the main thread handler when requested
    handler = mainThread ? Utils.getMainHandler() : null;
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // A non-2xx status becomes an IOException that includes the response text, and a failure while
    // reading the body is reported the same way.
    if (response.isSuccessful()) {
      try {
        // Success case
        dispatchBytes(call, response, response.body().bytes());
      }
      catch(IOException ex) {
        // Error case
        dispatchError(call, response, ex);
      }
    }
    else {
      dispatchError(call, response, new IOException("Unexpected code " + response));
    }
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // No response exists here; closeResponse ignores null.
    dispatchError(call, null, e);
  }

  public abstract void onBytes(Call call, Response response, byte[] body);
  public abstract void onError(Call call, Response response, IOException error);

  /**
   * The body is fully read before this point, so onBytes can use it after the response is closed.
   */
  private void dispatchBytes(final Call call, final Response response, final byte[] body) {
    if (handler != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          onBytes(call, response, body);
          Utils.closeResponse(response);
        }
      });
    }
    else {
      onBytes(call, response, body);
      Utils.closeResponse(response);
    }
  }

  private void dispatchError(final Call call, final Response response, final IOException error) {
    if (handler != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          onError(call, response, error);
          Utils.closeResponse(response);
        }
      });
    }
    else {
      onError(call, response, error);
      Utils.closeResponse(response);
    }
  }
}
