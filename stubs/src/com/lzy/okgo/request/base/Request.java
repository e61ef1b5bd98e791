// Stand-in for OkGo's com.lzy.okgo.request.base.Request, which no registry here serves: collects
// url and headers, then execute(callback) runs the call on OkHttp's own threads and delivers
// onSuccess/onError and onFinish on the Android main thread. A non-2xx answer is an error.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** The body to send, or null for a request without one. */
    protected abstract RequestBody createBody();

    protected abstract String method();

    public okhttp3.Request createRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.method(method(), createBody()).build();
    }

    /**
     * Unlike OkGo, which rejects a null callback and calls the callback's onStart before sending,
     * this stub accepts null and never calls onStart. With a null callback the call still runs,
     * but nothing is delivered.
     */
    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = createRequest();
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(-1, null, e));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(-1, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> result;
                try {
                    // Here every non-2xx code becomes an error. OkGo itself treats only 404 and
                    // codes of 500 and up as network errors, and passes other codes to
                    // convertResponse.
                    if (!raw.isSuccessful()) {
                        result = Response.error(raw.code(), raw.message(),
                                new IOException("HTTP " + raw.code() + " " + raw.message()));
                    } else {
                        T body = callback != null ? callback.convertResponse(raw) : null;
                        result = Response.success(body, raw.code(), raw.message());
                    }
                } catch (Throwable t) {
                    result = Response.error(raw.code(), null, t);
                } finally {
                    raw.close();
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        if (callback == null) {
            return;
        }
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
