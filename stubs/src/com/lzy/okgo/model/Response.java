// Stand-in for OkGo's com.lzy.okgo.model.Response, which no registry here serves: the result of a
// request as handed to the callback (body, HTTP code and message, or the failure).
package com.lzy.okgo.model;

public final class Response<T> {
    private T body;
    private int code = -1;
    private String message;
    private Throwable exception;

    public static <T> Response<T> success(T body, int code, String message) {
        Response<T> r = new Response<>();
        r.body = body;
        r.code = code;
        r.message = message;
        return r;
    }

    public static <T> Response<T> error(int code, String message, Throwable exception) {
        Response<T> r = new Response<>();
        r.code = code;
        r.message = message != null ? message : (exception != null ? exception.toString() : null);
        r.exception = exception;
        return r;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
