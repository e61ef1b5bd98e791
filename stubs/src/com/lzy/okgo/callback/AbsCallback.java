// Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback, which no registry here serves: a callback
// whose onError and onFinish do nothing unless overridden.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
        Throwable e = response != null ? response.getException() : null;
        if (e != null) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
    }
}
