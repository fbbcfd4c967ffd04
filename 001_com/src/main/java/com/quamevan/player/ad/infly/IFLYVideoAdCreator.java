/*
 * Loads one video ad through the SDK's IFLYVideoAd, acting as its own SDK listener, and shows it
 * full size in a host view with a countdown overlay. createAdImpl builds the ad and loads it on a
 * background thread. onAdLoaded keeps the first data entry and the ad view, and showAd inflates
 * the wrapper layout and attaches them; either of the two may come first. onAdStartPlay reports
 * exposure and starts an RxJava countdown observed on the main thread, whose remaining seconds in
 * reserved let onPause and onResume stop and continue it. A skip or completion closes and releases
 * the ad, and each stage is reported by name through doSomething.
 */
package com.quamevan.player.ad.infly;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.quamevan.player.ad.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StatusBarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYVideoAd;
import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.VideoADDataRef;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class IFLYVideoAdCreator extends IFLYAdCreator implements IFLYVideoAdListener {
    /**
     * Created in createAdImpl and released in closeAd; every SDK call below checks it for null
     * first.
     */
    protected IFLYVideoAd videoAd;
    /**
     * Host group saved by showAd even before the ad has loaded, so onAdLoaded can show the ad into
     * it later.
     */
    private ViewGroup viewGroup;
    /**
     * First entry of the list passed to onAdLoaded; it receives clicks and exposure and supplies
     * the video duration.
     */
    private VideoADDataRef videoADDataRef;
    private View adWrapper;
    private View timerWrapper;
    private TextView tvAdClock, tvAdTip;
    /**
     * adView is the SDK view taken in onAdLoaded; once it has a parent, showAd treats the ad as
     * already shown.
     */
    private ViewGroup adContainer, adView;
    /**
     * Seconds left on the countdown as last shown; a positive value makes a restarted timer
     * continue from it instead of from the full duration.
     */
    private int reserved;
    private Disposable timerDisposable;

    public IFLYVideoAdCreator(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void createAdImpl(Context context, OnAdDisplayListener adListener) {
        listener = adListener;
        try {
            // A failure while constructing and a failure while loading both reach onAdFailed with
            // the same error code, so listeners see a single failure path.
            videoAd = new IFLYVideoAd(context, getAdId("ad_play_open", "YOUR_IFLY_AD_UNIT_ID"), this, 3);
            videoAd.setParameter("download_alert", "true");
            // loadAd runs on its own thread; the result comes back through this class's listener
            // callbacks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtil.d("[AD]", "ifly ad load");
                        videoAd.loadAd(1);
                        LogUtil.d("[AD]", "ifly ad load end");
                    } catch (Exception e1) {
                        onAdFailed(new AdError(10001));
                    }
                }
            }).start();
        } catch (Exception e1) {
            onAdFailed(new AdError(10001));
        }
    }

    /**
     * Hides the skip button, countdown and container, then stops the timer and clears its handle
     * so onResume won't restart it. It detaches the ad view, releases the video and reports
     * onAdClosed; each step is null-guarded, so this can run before the ad was ever shown.
     */
    @Override
    public void closeAd() {
        if (videoAd != null) {
            videoAd.setSkipVisibility(View.GONE);
        }
        if (timerWrapper != null) {
            timerWrapper.setVisibility(View.GONE);
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (videoAd != null) {
            if (adView != null) {
                ViewParent parent = adView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(videoAd.getAdView());
                }
            }
            videoAd.releaseVideo();
        }
        doSomething("onAdClosed");
    }

    /**
     * The ad is shown right away only if showAd already supplied a host; otherwise it waits for a
     * later showAd call. An empty list closes the ad, and onAdReceive is reported in both cases.
     */
    @Override
    public void onAdLoaded(List<VideoADDataRef> list) {
        if (list.size() > 0 && videoAd != null) {
            videoADDataRef = list.get(0);
            adView = videoAd.getAdView();
            if (viewGroup != null) {
                showAd(viewGroup);
            }
        } else {
            closeAd();
        }
        doSomething("onAdReceive");
    }

    /**
     * Needs a host and a loaded ad view with no parent yet; otherwise it only records the host for
     * onAdLoaded.
     */
    @Override
    public void showAd(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        if (viewGroup == null || adView == null || adView.getParent() != null) {
            return;
        }
        // The checks are repeated under the lock so two overlapping calls can't both attach the
        // same view.
        synchronized (this) {
            if (adView.getParent() != null || adView == null || videoAd == null) {
                return;
            }
            adWrapper = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_item_video, viewGroup, false);
            adContainer = (ViewGroup) adWrapper.findViewById(R.id.ad_container);
            timerWrapper = adWrapper.findViewById(R.id.video_ad_timer);
            tvAdClock = (TextView) adWrapper.findViewById(R.id.tv_ad_clock);
            tvAdTip = (TextView) adWrapper.findViewById(R.id.tv_ad_tip);
            adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            // Clearing the host first leaves the wrapper as its only child.
            viewGroup.removeAllViews();
            if (adWrapper != null) {
                viewGroup.addView(adWrapper);
                // The ad view fills ad_container inside the inflated layout, which also holds the
                // countdown views.
                adContainer.addView(adView);
            } else {
                viewGroup.addView(adView);
            }

            // The top bar is looked up by resource name in the app package; when no such view is
            // found, the margin changes below are skipped.
            int identifier = UtilBase.getAppContext().getResources().getIdentifier(
                    "ifly_ad_layout_top", "id", UtilBase.getAppContext().getPackageName());
            View adLayout = videoAd.getAdView().findViewById(identifier);
            // Only the last showAd argument differs between orientations; in landscape all of the
            // top bar's margins are zeroed.
            if (viewGroup.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoAd.showAd(0, 0, true, 1, 0);
                if (adLayout != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                }
            } else {
                videoAd.showAd(0, 0, true, 1, 1);
                if (adLayout != null) {
                    // Keep the top bar below the status bar in portrait
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, StatusBarUtil.getStatusBarHeight(adLayout.getContext()),
                            layoutParams.rightMargin, layoutParams.bottomMargin);
                }
            }

        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        LogUtil.d("[AD]", "onAdFailed");
        // The code and the message are joined with no separator into the Throwable's message.
        doSomething("onAdFailed", new Throwable(adError.getErrorCode() + adError.getMessage()));
        LogUtil.d("[AD]", "onAdFailed end");
    }

    @Override
    public void onAdClick() {
        // The click is forwarded to the ad data only while clicks are enabled, and onDestroy
        // disables them; onAdClicked is reported either way.
        if (videoADDataRef != null) {
            if (!isDisableClick()) {
                videoADDataRef.onClicked(adView, 0);
            }
        }
        doSomething("onAdClicked");
    }

    @Override
    public void onAdStartPlay() {
        if (videoAd != null) {
            videoAd.setSkipVisibility(View.VISIBLE);
        }
        // Exposure and the countdown need the data ref from onAdLoaded; the host is set back to
        // full opacity when playback starts.
        if (videoADDataRef != null) {
            videoADDataRef.onExposured(adView);
            if (viewGroup != null) {
                viewGroup.setAlpha(1.0f);
            }
            if (timerWrapper != null) {
                timerWrapper.setVisibility(View.VISIBLE);
                // Integer division turns 15500 into 15 seconds, and a saved positive reserved
                // value takes precedence over it.
                int duration = videoADDataRef.getDuration() / 1000;
                startTimer(reserved > 0 ? reserved : duration);
            }
        }
        doSomething("onAdStartPlay");
        doSomething("onAdExposure");
    }

    private void startTimer(final int duration) {
        // Any running countdown is stopped first so only one timer updates the clock.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (tvAdTip != null) {
            tvAdTip.setText(TextUtil.getString(R.string.close_ad_delay));
        }
        // Count down once per second, showing the remaining seconds
        timerDisposable = Observable.intervalRange(0, duration, 0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // intervalRange emits 0 up to duration-1, the first value at once, so with
                        // duration 5 the clock shows 05, 04, 03, 02, 01 and reserved ends at 1.
                        // Single digits get a leading zero, while 12 shows as 12.
                        reserved = (int) (duration - aLong);
                        tvAdClock.setText(reserved < 10 ? "0" + String.valueOf(reserved) : String.valueOf(reserved));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Clearing the handle on completion keeps onResume from restarting a
                        // finished countdown.
                        timerDisposable = null;
                    }
                });

    }

    @Override
    public void onAdSkip() {
        // A skip takes the same path as a finished video: completion is reported, then the ad
        // closes.
        onAdPlayComplete();
    }

    @Override
    public void onAdPlayError() {
        LogUtil.d("[AD]", "onAdPlayError");
        doSomething("onAdPlayError");
        LogUtil.d("[AD]", "onAdPlayError end");
    }

    @Override
    public void onAdPlayComplete() {
        doSomething("ADS_ALL_COMPLETE");
        closeAd();
    }

    @Override
    public void onConfirm() {
        doSomething("onAdConfirm");
    }

    @Override
    public void onCancel() {
        doSomething("onAdCancel");
    }

    /**
     * The timer is disposed but its handle is kept, so onResume can see isDisposed and restart the
     * countdown from reserved.
     */
    @Override
    public void onPause() {
        if (videoAd != null) {
            videoAd.onPause();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        if (videoAd != null) {
            videoAd.onResume();
        }
        if (videoADDataRef != null && timerWrapper != null) {
            // Only a countdown stopped by onPause restarts; a null handle means it finished, was
            // closed or never ran.
            if (timerDisposable != null && timerDisposable.isDisposed()) {
                timerWrapper.setVisibility(View.VISIBLE);
                int duration = videoADDataRef.getDuration() / 1000;
                startTimer(reserved > 0 ? reserved : duration);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disabling clicks stops later onAdClick calls from reaching the ad data, and nulling the
        // timer handle keeps onResume from restarting it.
        setDisableClick(true);
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }
}
