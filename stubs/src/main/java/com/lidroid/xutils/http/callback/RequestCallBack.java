// Stand-in for xUtils 2 com.lidroid.xutils.http.callback.RequestCallBack: what a request of the
// HttpUtils stand-in reports, always on the Android main thread: onStart() once, onLoading() as
// bytes arrive (total is -1 when the length is not known), then onSuccess() or onFailure().
// A cancelled request reports nothing more.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is never null: the reply's status line or the error's text. */
    public abstract void onFailure(HttpException error, String msg);
}
