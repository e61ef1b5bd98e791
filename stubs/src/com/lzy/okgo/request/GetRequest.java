// Stand-in for OkGo's com.lzy.okgo.request.GetRequest, which no registry here serves: an HTTP GET.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.RequestBody;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody createBody() {
        return null;
    }

    @Override
    protected String method() {
        return "GET";
    }
}
