// Stand-in for OkGo's com.lzy.okgo.callback.Callback, which no registry here serves: turns the
// OkHttp response into T (on the network thread); the other methods run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
