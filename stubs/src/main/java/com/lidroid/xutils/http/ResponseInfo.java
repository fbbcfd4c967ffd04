// Stand-in for xUtils 2 com.lidroid.xutils.http.ResponseInfo: the result of a successful request
// of the HttpUtils stand-in: the body text for send(), the written File for download().
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
