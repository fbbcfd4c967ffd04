// Stand-in for xUtils 2 com.lidroid.xutils.exception.HttpException: why a request of the
// HttpUtils stand-in failed. The exception code is the HTTP status of a reply that was not a
// success (e.g. 404, 416), or 0 when no reply came (no connection, timeout, I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
