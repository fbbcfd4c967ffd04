// Stand-in for xUtils 2 com.lidroid.xutils.http.HttpHandler: the handle of one request of the
// HttpUtils stand-in. It tracks the request's State and hands its results to the RequestCallBack on
// the Android main thread; cancel() stops the request and silences the callback.
// The protected members are how HttpUtils (another package) drives it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import okhttp3.Call;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static volatile Handler sMainHandler;

    private final RequestCallBack<T> mCallBack;
    private volatile State mState = State.WAITING;
    private volatile Call mCall;

    protected HttpHandler(RequestCallBack<T> callBack) {
        mCallBack = callBack;
    }

    public State getState() {
        return mState;
    }

    /** Stops the request; its callback hears nothing more. */
    public void cancel() {
        synchronized (this) {
            if (mState == State.SUCCESS || mState == State.FAILURE) {
                return;
            }
            mState = State.CANCELLED;
        }
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    protected boolean isCancelled() {
        return mState == State.CANCELLED;
    }

    /** The network call to cancel with this handler. */
    protected void setCall(Call call) {
        mCall = call;
        if (isCancelled()) {
            call.cancel();
        }
    }

    protected void started() {
        if (moveTo(State.STARTED)) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onStart();
                }
            });
        }
    }

    protected void loading(final long total, final long current) {
        if (moveTo(State.LOADING)) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onLoading(total, current, false);
                }
            });
        }
    }

    protected void succeeded(T result) {
        final ResponseInfo<T> info = new ResponseInfo<>(result);
        if (moveTo(State.SUCCESS)) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(info);
                }
            });
        }
    }

    protected void failed(final HttpException error, String msg) {
        final String text = msg != null ? msg : String.valueOf(error);
        if (moveTo(State.FAILURE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFailure(error, text);
                }
            });
        }
    }

    /** Changes state unless the request already ended or was cancelled. */
    private synchronized boolean moveTo(State state) {
        if (mState == State.CANCELLED || mState == State.SUCCESS || mState == State.FAILURE) {
            return false;
        }
        mState = state;
        return true;
    }

    private void post(final Runnable callback) {
        if (mCallBack == null) {
            return;
        }
        Handler handler = sMainHandler;
        if (handler == null) {
            synchronized (HttpHandler.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
                handler = sMainHandler;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    callback.run();
                }
            }
        });
    }
}
