/*
 * Loads one ad on a background thread, delivers the result on the main thread, and binds it into a
 * layout the caller supplies. create must run on the main thread. It clears any earlier holder,
 * then either fetches new data or replays the last successful data. loadNewAd replaces the current
 * AdHolder, the worker fills its adData, and ADLoadedRunnable then posts the listener callbacks.
 * bindViewData finds views by the agent's ids, wires click, close and skip handlers, registers
 * pre-draw exposure listeners, and fills images and text. Once exposure is reported, a one-second
 * countdown starts and closes the ad when it runs out.
 */
package com.ixtario.ad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtario.ad.core.ContentUrl;
import com.ixtario.ad.core.ImageLoader;
import com.ixtario.ad.core.MaterialUrl;
import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.core.XPandErr;
import com.ixtario.ad.core.XpandAdListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class AdManager2 {
	/**
	 * The holder for the latest request; each loadNewAd replaces it, and bindViewData and closeAd
	 * act on whichever holder is current.
	 */
	private AdHolder _adHolder = null;
	private XpandAdListener listener = null;
	private Util util = new Util();
	/**
	 * Created lazily in create, which runs on the main thread, so results the worker posts here
	 * run on the main looper.
	 */
	private Handler handler ;
	/**
	 * Taken from the first context passed to create and reused for every later request.
	 */
	private String userAgent;
	// 最后一次请求广告的时间戳
	private long lastCreateTime = 0;
	/**
	 * A single worker thread, so fetches run one at a time in the order they are submitted.
	 */
	private ScheduledExecutorService single = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Holds the state of one request: the ad data, the bound views and the skip countdown. It is
	 * both the Runnable posted for each countdown tick and the pre-draw listener used to detect
	 * exposure.
	 */
	final class AdHolder implements Runnable, ViewTreeObserver.OnPreDrawListener
	{
		private String adId;
		private XpandAdListener listener;
		/**
		 * Set by the loader thread in loadNewAd and null until then; clicks, binding and exposure
		 * all check it first.
		 */
		private XPandAdData adData = null;
		/**
		 * Non-null only from startSkipTimer until stopTimer; the timer task posts each tick to it.
		 */
		private Handler skipHandler = null;
		private Util util = new Util();
		/**
		 * Guards skipHandler and skipTimer between the timer thread and stopTimer.
		 */
		private ReentrantLock skipTimerLock = new ReentrantLock();
		private Timer skipTimer = null;
		private ImageLoader imageLoader;
		// 是否已经填充过数据，重置资源后需要重新绑定
		private boolean binded = false;

		/**
		 * There is one per AdHolder, so binding a second layout overwrites the view references
		 * from the first.
		 */
		ViewHolder holder = new ViewHolder();

		public AdHolder(String adId,
				XpandAdListener listener, ImageLoader imageLoader)
		{
			super();
			this.adId = adId;
			this.listener = listener;
			this.imageLoader = imageLoader;
		}

		// 素材与文字的名称
		private static final String FORMAT_IMAGE = "image";
		/**
		 * Each of these is compared with the name field of a material or text entry; bindData uses
		 * "title" as a literal instead.
		 */
		private static final String FORMAT_IMAGE_ICON = "icon";
		private static final String FORMAT_IMAGE_IMAGE1 = "image1";
		private static final String FORMAT_IMAGE_IMAGE2 = "image2";
		private static final String FORMAT_IMAGE_IMAGE3 = "image3";
		private static final String FORMAT_SUBTITLE = "subtitle";
		private static final String FORMAT_APPNAME = "appname";
		private static final String FORMAT_DESCRIPTION = "description";
		private static final String FORMAT_PACKAGENAME = "packagename";

		/**
		 * Views missing from the layout stay null and every later step skips them. The final
		 * bindData does nothing if adData has not arrived yet, so call this after the load
		 * completes.
		 */
		void bindViewData(ViewGroup viewGroup,Boolean isAddClick)
		{
			holder.image = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage);
			holder.icon = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsIcon);
			holder.image1 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage1);
			holder.image2 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage2);
			holder.image3 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage3);

			holder.title = (TextView) viewGroup.findViewById(XPandAdAgent.tcsTitle);
			holder.subtitle = (TextView) viewGroup.findViewById(XPandAdAgent.tcsSubtitle);
			holder.description = (TextView) viewGroup.findViewById(XPandAdAgent.tcsDescription);
			holder.appName = (TextView) viewGroup.findViewById(XPandAdAgent.tcsAppName);
			holder.pkgName = (TextView) viewGroup.findViewById(XPandAdAgent.tcsPackageName);

			holder.adSkipProgress = (ProgressBar) viewGroup.findViewById(XPandAdAgent.skipDelayProgress);
			holder.adSkipText = viewGroup.findViewById(XPandAdAgent.skipText);
			holder.adSkip = viewGroup.findViewById(XPandAdAgent.skip);
			holder.closeBtn = (View) viewGroup.findViewById(XPandAdAgent.closeBtn);
			holder.adFlag = (View) viewGroup.findViewById(XPandAdAgent.adFlag);

			viewGroup.setTag(holder);
			// Runs before any listener is added, so content, exposure listeners and a countdown
			// left from an earlier bind are cleared, and binded is reset so the fill happens
			// again.
			resetResources();
			if (isAddClick) {
				ArrayList<View> outViews = new ArrayList<View>();

				// Collects every view whose content description contains the marker text.
				viewGroup.findViewsWithText(outViews, "IXTARIO_CLICK_FLAG", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

				// 没有标识的View时整个布局都可点击
				if (outViews.size() == 0) {
					addAdClickView(viewGroup);
				}
				else {
					for (View view : outViews)
					{
						addAdClickView(view);
					}
				}

			}
			//关闭广告
			if (holder.closeBtn != null) {
				holder.closeBtn.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                closeAd();
		            }
		        });
			}

			//跳过广告
			if (holder.adSkipText != null) {
				holder.adSkipText.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                closeAd();
		            }
		        });
			}
			if (holder.adSkipProgress != null) {
				 holder.adSkipProgress.setClickable(true);
			     holder.adSkipProgress.setFocusable(true);
				holder.adSkipProgress.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                closeAd();
		            }
		        });
			}

			// 注册曝光监听
			addImageExposure();


			//填充图片等
			bindData(viewGroup);
		}

		private void hideAdReadyUI()
		{
			if (holder.closeBtn != null) {
				holder.closeBtn.setVisibility(View.INVISIBLE);
			}

			if (holder.adFlag != null) {
				holder.adFlag.setVisibility(View.INVISIBLE);
			}
			hideSkipUI();
		}

		/**
		 * Called from onPreDraw once exposure is reported. It fires onAdDisplay and then starts
		 * the countdown.
		 */
		private void showAdReadyUI()
		{

			if (holder.closeBtn != null) {
				holder.closeBtn.setVisibility(View.VISIBLE);
			}
			listener.onAdDisplay();
			startSkipTimer();
		}

		private void hideSkipUI()
		{
			if (holder.adSkipProgress != null) {
				holder.adSkipProgress.setVisibility(View.INVISIBLE);
			}
			if (holder.adSkip != null) {
				holder.adSkip.setVisibility(View.INVISIBLE);
			}
			if (holder.adSkipText != null) {
				holder.adSkipText.setVisibility(View.INVISIBLE);
			}
		}

		private void showSkipUI()
		{
			if (holder.adSkipProgress != null) {
				holder.adSkipProgress.setVisibility(View.VISIBLE);
			}
			if (holder.adSkip != null) {
				holder.adSkip.setVisibility(View.VISIBLE);
			}
			if (holder.adSkipText != null) {
				holder.adSkipText.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Nulls skipHandler under the lock, so a timer tick that is already running cannot post
		 * after this returns. It also removes queued ticks and cancels the timer.
		 */
		private void stopTimer()
		{
			Handler temp = null;
			skipTimerLock.lock();
			try
			{
				temp = this.skipHandler;
				this.skipHandler = null;
				if (temp != null)
				{
					temp.removeCallbacks(this);
				}
				if (skipTimer != null)
				{
					skipTimer.cancel();
					skipTimer = null;
				}
			}
			finally
			{
				skipTimerLock.unlock();
			}

		}

		/**
		 * The new Handler binds to the current thread's looper; onPreDraw calls this on the UI
		 * thread.
		 */
		private void startSkipTimer() {
			synchronized (this)
			{
				this.skipHandler = new Handler();
			}
			if (holder.adSkipProgress == null) {
				return;
			}
			showSkipUI();
			// Progress starts at the bar's max and falls by one per tick. With a max of 5, the
			// ticks go 5→4→3→2→1, and the fifth tick sees 1, sets 0 and closes the ad, about five
			// seconds in.
			holder.adSkipProgress.setProgress(holder.adSkipProgress.getMax());

	        final Timer timer = new Timer();
	        skipTimer = timer;
	        // The first tick fires after one second, then one fires every second.
	        timer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	// 倒计时跳过
	            	if (holder.adSkipProgress.getProgress() == 0)
	            	{
	            		// run is the only place that changes progress, so once progress reaches 0
	            		// the timer stops itself.
	            		timer.cancel();
				    }
	            	skipTimerLock.lock();
	            	try {
	            		if (skipHandler != null)
	            		{
	            			skipHandler.post(AdHolder.this);
	            		}
					} catch (Exception e) {
						XPandLog.e(e);

					}
	            	finally {
	            		skipTimerLock.unlock();
		            }
	            }
	        }, 1000, 1000);
		}

		/**
		 * Runs on skipHandler's thread once per tick.
		 */
		@Override
		public void run() {
			if (holder.adSkipProgress == null) {
				return;
			}
			if (holder.adSkipProgress.getProgress() == 1)
			{
				holder.adSkipProgress.setProgress(0);
				closeAd();
			}
			else
			{
				holder.adSkipProgress.setProgress(holder.adSkipProgress.getProgress() - 1);
			}
		}

		/**
		 * If onAdClosed returns false, the views are cleared and hidden; if it returns true, the
		 * content stays on screen.
		 */
		void closeAd()
		{
			stopTimer();
			hideSkipUI();
			XPandLog.d("---------- onAdClosed ----------");
			if (!listener.onAdClosed()) {
				resetResources();
			}
		}

		private void addAdClickView(View view)
		{
			view.setClickable(true);
			view.setFocusable(true);
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Clicks that arrive before the data has loaded are ignored.
					if (adData != null)
					{
						adData.onAdClick(view, view.getContext(), adId);
						// 在这里做点击回调
						listener.onAdClicked();
					}
				}
			});
		}

		private void bindData(ViewGroup viewGroup)
		{
			try {
				// binded stops a second fill until resetResources clears it.
				if (binded)
				{
					return;
				}
				if (adData == null)
				{
					return;
				}
				binded = true;
				// A layout whose only image view is image gets util's single ad image; otherwise
				// each image view is matched to materials by name.
				if (holder.image != null && holder.image1 == null && holder.image2 == null && holder.image3 == null)
				{
					MaterialUrl mu = util.getSingleAdImage(adData);
					if (mu != null)
					{
						String fileUrl = mu.url;
						// The measured size is passed as it is, so it is 0 if the view has not
						// been measured yet.
						imageLoader.loadImage(adData, holder.image, fileUrl, holder.image.getMeasuredWidth(), holder.image.getMeasuredHeight(), true);
					}
				}
				else
				{
					loadImageIfExists(holder.image,FORMAT_IMAGE);
				}
				loadImageIfExists(holder.icon, FORMAT_IMAGE_ICON);
				loadImageIfExists(holder.image1, FORMAT_IMAGE_IMAGE1);
				loadImageIfExists(holder.image2, FORMAT_IMAGE_IMAGE2);
				loadImageIfExists(holder.image3, FORMAT_IMAGE_IMAGE3);

				//填充的文字
				if (holder.title != null && holder.subtitle == null && holder.description == null) {
					// A layout with title but no subtitle or description gets util's single title,
					// or blank text when there is none.
					ContentUrl cu = util.getSingleTitle(adData);
					if (cu != null)
					{
						holder.title.setText(cu.text);
					}
					else
					{
						holder.title.setText("");
					}
				} else if (holder.description != null && holder.subtitle == null && holder.title == null){
					// A layout with description but no title or subtitle gets util's single text,
					// the same way.
					ContentUrl cu = util.getSingleText(adData);
					if (cu != null) {
						holder.description.setText(cu.text);
					}
					else
					{
						holder.description.setText("");
					}
				} else {
					// All other layouts look up title and description by name.
					fillText(holder.title, "title");
					fillText(holder.description, FORMAT_DESCRIPTION);
				}

				fillText(holder.subtitle, FORMAT_SUBTITLE);
				fillText(holder.appName, FORMAT_APPNAME);
				fillText(holder.pkgName, FORMAT_PACKAGENAME);
				if (holder.adFlag != null) {
					holder.adFlag.setVisibility(View.VISIBLE);
				}

				// With no image views there is nothing for onPreDraw to watch, so exposure is
				// reported right away on the container, and the close button and countdown are
				// never shown.
				if (holder.image == null && holder.image1 == null && holder.image2 == null && holder.image3 == null)
				{
					adData.reportExposure(viewGroup);
				}

			} catch (Throwable e) {
				// Any Throwable from the fill steps is reported to the listener as error 1003.
				listener.onAdFailed(new XPandErr(1003, e.getMessage()));
			}
		}

		private void fillText(TextView textView, String format) {
			if (textView == null)
			{
				return;
			}
			if (adData == null || adData.tcs == null) {
				return;
			}
			// The first entry whose name matches wins; if none matches, the view keeps the blank
			// text resetResources left.
			for (ContentUrl cur:adData.tcs) {
				if (cur.name.equals(format)) {
					textView.setText(cur.text);
					return;
				}
			}
		}

		/**
		 * 清空已填充的内容并隐藏广告相关的UI
		 */
		void resetResources()
		{
			// binded is cleared first so that the next bindData fills again.
			binded = false;
			releaseSkip();
			if (holder.image != null) {
				holder.image.setImageBitmap(null);
			}
			if (holder.image1 != null) {
				holder.image1.setImageBitmap(null);
			}
			if (holder.image2 != null) {
				holder.image2.setImageBitmap(null);
			}
			if (holder.image3 != null) {
				holder.image3.setImageBitmap(null);
			}
			if (holder.icon != null) {
				holder.icon.setImageBitmap(null);
			}
			if (holder.title != null) {
				holder.title.setText("");
			}
			if (holder.subtitle != null) {
				holder.subtitle.setText("");
			}
			if (holder.description != null) {
				holder.description.setText("");
			}
			if (holder.appName != null) {
				holder.appName.setText("");
			}
			if (holder.pkgName != null) {
				holder.pkgName.setText("");
			}

			removeImageExposure();

			hideAdReadyUI();

			stopTimer();
		}

		@Override
		public boolean onPreDraw() {
			// After exposure is reported, the holder detaches from every image's view tree and
			// stops checking.
			if (adData != null && adData.isReportedExposure())
			{
				removeImageExposure();
				return true;
			}
			ImageView image = getValidImage();
			// Exposure needs the view chosen by getValidImage to have a drawable and to pass
			// util.hasStandardVisibleRec. Returning true never blocks drawing.
			if (image != null && adData != null &&
					image.getDrawable() != null &&
					(util.hasStandardVisibleRec(image))) {
				adData.reportExposure(image);
				showAdReadyUI();
			}
			return true;
		}

		/**
		 * The order is fixed: image, image1, image2, image3, then icon. Only this view is checked,
		 * although the listener sits on all of them.
		 */
		private ImageView getValidImage()
		{
			if (holder.image != null)
			{
				return holder.image;
			}
			if (holder.image1 != null)
			{
				return holder.image1;
			}
			if (holder.image2 != null)
			{
				return holder.image2;
			}
			if (holder.image3 != null)
			{
				return holder.image3;
			}
			if (holder.icon != null)
			{
				return holder.icon;
			}
			return null;
		}

		private void addImageExposure()
		{
			if (holder.image != null)
			{
				holder.image.getViewTreeObserver().addOnPreDrawListener(this);
			}
			if (holder.image1 != null)
			{
				holder.image1.getViewTreeObserver().addOnPreDrawListener(this);
			}
			if (holder.image2 != null)
			{
				holder.image2.getViewTreeObserver().addOnPreDrawListener(this);
			}
			if (holder.image3 != null)
			{
				holder.image3.getViewTreeObserver().addOnPreDrawListener(this);
			}
			if (holder.icon != null)
			{
				holder.icon.getViewTreeObserver().addOnPreDrawListener(this);
			}
		}

		/**
		 * Mirrors addImageExposure for the same views; resetResources and onPreDraw both call it.
		 */
		private void removeImageExposure()
		{
			if (holder.image != null)
			{
				holder.image.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			if (holder.image1 != null)
			{
				holder.image1.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			if (holder.image2 != null)
			{
				holder.image2.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			if (holder.image3 != null)
			{
				holder.image3.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			if (holder.icon != null)
			{
				holder.icon.getViewTreeObserver().removeOnPreDrawListener(this);
			}
		}

		private void loadImageIfExists(ImageView imageView, String format)
		{
			if(imageView == null) {
				return;
			}
			if (adData == null || adData.mcs == null) {
				return;
			}
			for (MaterialUrl mu : adData.mcs) {
				// Unlike fillText, every matching material is loaded, so two entries with the same
				// name load into the same view in turn.
				if (mu.name.equals(format)) {
					imageLoader.loadImage(adData, imageView,
							mu.url, imageView.getMeasuredWidth(),
							imageView.getMeasuredHeight(), true);
				}
			}

		}

		/**
		 * 移除跳过倒计时的回调
		 */
		void releaseSkip() {
			// Only removes queued ticks; the Timer itself is stopped by stopTimer, which
			// resetResources calls last.
			if (skipHandler != null) {
				skipHandler.removeCallbacks(this);
			}
		}
	}

	public final void create(Context appContext, String adId,
			XpandAdListener listener,
			ImageLoader imageLoader) {
		create(appContext, adId, listener, imageLoader,false);
	}

	/**
	 * 创建广告时调用，多个广告请创建多次
	 * @param appContext
	 * @param adId
	 * @param listener
	 * @param imageLoader
	 * @param forceArecall 为true时跳过30分钟内直接请求的逻辑，优先使用已成功返回的广告数据
	 */
	public final void create(Context appContext, String adId,
			XpandAdListener listener,
			ImageLoader imageLoader,
			Boolean forceArecall)
	{
		// Throws IllegalStateException off the main thread; the Handler created below depends on
		// this.
		verifyMainThread();
		if (appContext == null) {
			listener.onAdFailed(new XPandErr(1004, "Context must not be null!"));
			return;
		}
		if (handler == null) {
			handler = new Handler();
		}
		userAgent = userAgent == null ?util.getUserAgent(appContext):userAgent;
		this.listener = listener;
		if (_adHolder != null)
		{
			// Clears any bound views before either branch, including the replay branch.
			_adHolder.resetResources();
		}
		// lastCreateTime is set only by loadNewAd. With a fetch at 0 min, create at 10 min fetches
		// again. Create at 45 min is 35 min later, so it replays the held data when its c is 0.
		// Because replay never updates the time, later calls keep replaying. forceArecall skips
		// the first branch, so replay comes first.
		if (!forceArecall && lastCreateTime != 0 && System.currentTimeMillis() - lastCreateTime <= 30 * 60 * 1000 ) {
			//没有超过30分钟,直接加载新数据
			loadNewAd(handler,adId,listener,imageLoader,userAgent);
		}else if (_adHolder != null && _adHolder.adData != null && _adHolder.adData.c == 0) {
			//已有成功返回的广告,重新渲染原广告
			handler.post(new AdManager2.ADLoadedRunnable(_adHolder.adData, listener));
		} else {
			//都不满足 直接加载新数据
			loadNewAd(handler,adId,listener,imageLoader,userAgent);
		}
	}

	private void loadNewAd(final Handler handler,final String adId,XpandAdListener listener,ImageLoader imageLoader,final String userAgent) {
		lastCreateTime = System.currentTimeMillis();
		// Replaces _adHolder before the fetch finishes, so binding before the result arrives binds
		// an empty holder.
		final AdHolder adHolder = new AdHolder(adId, listener, imageLoader);
		_adHolder = adHolder;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the single executor thread.
				XPandAdData adData = util.getAd(XPandAdAgent.getAppContext(), adId, userAgent);
				adHolder.adData = adData;
				// The posted runnable keeps this call's listener, even if a later create changes
				// the field.
				handler.post(new ADLoadedRunnable(adData,listener));
			}
		});
		// The Thread is used only as a Runnable; the executor's own thread calls its run.
		single.execute(thread);
	}

	private void verifyMainThread() {
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    	    throw new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName());
    	}
    }

	/**
	 * 填充广告图片及其它内容
	 * @param viewGroup 广告布局的View，单个布局
	 * @param isAddClick 是否增加点击事件 ，传true，sdk会把内容描述为ADXPAND_CLICK_FLAG的View设置为可点击，没有时整个布局可点击；传false不设置
	 */
	public final void bindViewData(ViewGroup viewGroup,boolean isAddClick)
	{
		// A null container is reported as error 1004 only if create has already set a listener.
		if (viewGroup == null) {
			if (listener != null) {
				listener.onAdFailed(new XPandErr(1004, "The ad container 'viewGroup' must not be null!"));
			}
			return;
		}
		// Before the first create there is no holder, so the call does nothing.
		if(_adHolder != null){
			_adHolder.bindViewData(viewGroup,isAddClick);
		}
	}

	/**
	 * 关闭广告时调用
	 */
	public final void closeAd()
	{
		if(_adHolder != null){
			_adHolder.closeAd();
		}
	}

	/**
	 * 广告数据返回后在主线程中分发回调
	 */
	private final class ADLoadedRunnable implements Runnable {
		private Util util = new Util();
		private XPandAdData _adData;
		private XpandAdListener listener;

		public ADLoadedRunnable(XPandAdData adData,
				XpandAdListener listener2)
		{
			super();
			_adData = adData;
			listener = listener2;
		}

		@Override
		public void run() {
			// With no listener the problem is only logged.
			if (listener == null) {
				XPandLog.e(new IllegalStateException("No listener is specified!"));
				return;
			}
			XPandAdData adData = _adData;
			if (adData == null) {
				listener.onAdFailed(new XPandErr(1005, "No ad return!"));
				return;
			}

			// An ad that carries both deeplink and deeplinkpackage fails with 1002 when
			// util.isInstalled returns false for that package.
			if (adData.deeplink != null && adData.deeplinkpackage != null) {
				Context appContext = XPandAdAgent.getAppContext();
				if (!util.isInstalled(appContext, adData.deeplinkpackage)) {
					listener.onAdFailed(new XPandErr(1002, "No ad return!"));
					return;
				}
			}

			// Only data whose c is 0 counts as loaded; any other c is passed as the error code
			// with d as the message.
			if (adData.c == 0) {
				listener.onADLoaded(adData);
				showAd(adData);

			} else {
				// For 112, the agent's serverTime and lastGetTime are also set to zero before the
				// failure is reported.
				if (adData.c == 112) {
					XPandAdAgent.serverTime = 0L;
					XPandAdAgent.lastGetTime = 0L;

				}
				listener.onAdFailed(new XPandErr(adData.c, adData.d));
			}
		}

		private void showAd(XPandAdData ad){
			// Calls the listener four times in order: single image with single text, single image
			// with all tcs, all mcs with single text, and all mcs with all tcs.
			listener.onAdViewBind(util.getSingleAdImage(ad), util.getSingleText(ad));
			listener.onAdViewBind(util.getSingleAdImage(ad), ad.tcs);
			listener.onAdViewBind(ad.mcs, util.getSingleText(ad));
			listener.onAdViewBind(ad.mcs, ad.tcs);
		}
	}

	/**
	 * Filled by bindViewData and also stored as the container's tag.
	 */
	static class ViewHolder {
		private ImageView image = null;
		private ImageView icon = null;
		private ImageView image1 = null;
		private ImageView image2 = null;
		private ImageView image3 = null;

		private TextView title = null;
		private TextView subtitle = null;
		private TextView description = null;
		private TextView appName = null;
		private TextView pkgName = null;

		private ProgressBar adSkipProgress = null;
		private View adSkipText = null;
		private View adSkip = null;
		private View closeBtn = null;
		private View adFlag = null;
	}
}
