// Stand-in for OkGo's com.lzy.okgo.request.PostRequest, which no registry here serves: an HTTP POST
// whose body is the text given to upJson, sent with the caller's Content-Type header if it set one,
// else as JSON.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String content = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.content = json != null ? json : "";
        return this;
    }

    @Override
    protected RequestBody createBody() {
        String type = "application/json; charset=utf-8";
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                type = e.getValue();
            }
        }
        return RequestBody.create(MediaType.parse(type), content);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
