/*
 * Shows the iFLYTEK splash ad and closes it when its countdown ends. initAdView shows the picture,
 * lets both the skip button and the ring call closeAd, then starts the countdown, whose timer is
 * kept in timerDisposable. closeAd, reached by skip, by the timer's end or by onPause, acts only
 * on its first call because of the closed flag. It stops the timer before passing on to the
 * parent's closeAd.
 */
package com.quamevan.player.ad.infly;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.voiceads.NativeADDataRef;
import com.quamevan.player.ad.R;
import com.quamevan.player.ad.util.CircleProgressBar;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ad.AdInfo;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * The full-screen ad at the start, from an iFLYTEK native ad: the picture with the seconds left
 * (adInfo.period, 5 s when that is not 1 to 9 s) and a skip button. It closes when the count ends
 * or on skip; a pause ends it too, as the screen behind it is left.
 */
public class IFLYSplashAdCreator extends IFLYNativeAdCreator {
    private Disposable timerDisposable;
    /**
     * Set by the first closeAd, so that later calls from skip, the timer or a pause do nothing.
     */
    private boolean closed;

    public IFLYSplashAdCreator(AdInfo info) {
        super(info);
        holder = new NativeAdHolder() {
            @Override
            public String getAdUnitId() {
                return getAdId("ad_flash_open", "YOUR_IFLY_SPLASH_AD_UNIT_ID");
            }

            @Override
            public int getAdLayoutId() {
                return R.layout.ifly_ad_splash;
            }

            @Override
            public void initAdView(ViewGroup parent, View view, NativeADDataRef dataRef) {
                showPicture(parent, view, dataRef);
                View.OnClickListener skip = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAd();
                    }
                };
                view.findViewById(R.id.ad_skip).setOnClickListener(skip);
                CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.ad_delay_progress);
                progressBar.setOnClickListener(skip);
                startCountdown(progressBar);
            }
        };
    }

    private void startCountdown(final CircleProgressBar progressBar) {
        // period is in milliseconds. For example, 3000 gives a 3 s count, while 0 or 12000 fall
        // back to 5 s.
        int seconds = (int) (adInfo.getPeriod() / 1000);
        if (seconds < 1 || seconds > 9) {
            seconds = 5;
        }
        final int duty = seconds;
        progressBar.setMax(duty);
        progressBar.setProgress(duty);
        // A timer left from an earlier initAdView is stopped, so a second call does not leave two
        // countdowns running.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // intervalRange emits 1 to duty, one value a second after a one-second delay. With duty 5
        // the ring shows 4, 3, 2, 1 and 0, and onComplete then closes the ad.
        timerDisposable = Observable.intervalRange(1, duty, 1000, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        progressBar.setProgress(duty - tick.intValue());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error ends the stream without onComplete, so the ad then closes only
                        // by skip or pause.
                        LogUtil.e(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        closeAd();
                    }
                });
    }

    @Override
    public void onPause() {
        closeAd();
    }

    @Override
    public void closeAd() {
        if (closed) {
            return;
        }
        closed = true;
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.closeAd();
    }
}
