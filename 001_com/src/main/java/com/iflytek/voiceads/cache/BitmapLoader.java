/*
 * Loads one ad image as a Bitmap, first from the on-disk cache and otherwise by starting a
 * background download. load() stores the callback and checks the URL from the CacheSetting. It
 * then either answers at once from DiskImageCache or hands off to ImageDownloadTask. The download
 * listener posts the result through a main-looper Handler and then writes it to disk. The callback
 * field is overwritten on each load(), so a pending network result goes to whichever callback was
 * stored last.
 */
package com.iflytek.voiceads.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.voiceads.utils.Logger;

public class BitmapLoader {

    private BitmapCallback callback;
    private CacheSetting cacheSetting;
    private final DiskImageCache diskCache;
    private final int loadMessage = 0x01;
    /**
     * Runs on the main thread, so network results reach the callback there; the null msg.obj
     * posted on error arrives as a null bitmap.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == loadMessage) {
                callback.onBitmapLoaded((Bitmap) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    ImageDownloadTask.DownloadListener networkListener = new ImageDownloadTask.DownloadListener() {

        @Override
        public void onSuccess(Bitmap result) {
            // The result is posted before the disk write, so the callback does not wait for
            // saving, which runs on the download thread.
            Message msg = handler.obtainMessage(loadMessage, result);
            handler.sendMessage(msg);
            // 将图片写入缓存
            diskCache.saveBitmap(result);
            Logger.debug("Ad_Android_SDK", "get image from network success!");
        }

        @Override
        public void onError(Exception e) {
            handler.sendMessage(handler.obtainMessage(loadMessage, null));
            Logger.debug("Ad_Android_SDK", "get image from network failed!");
        }

    };

    public BitmapLoader(Context context, CacheSetting setting) {
        this.cacheSetting = setting;
        diskCache = new DiskImageCache(context, setting);
    }

    public void load(BitmapCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(cacheSetting.getImageUrl())) {
            Logger.warn("Ad_Android_SDK", "invalid image url");
            callback.onBitmapLoaded(null);
            return;
        }
        // A cache hit calls the callback synchronously on the caller's thread, unlike the network
        // path.
        Bitmap result = diskCache.getCachedBitmap(cacheSetting.getImageUrl());
        if (result != null) {
            Logger.debug("Ad_Android_SDK", "get image from cache success!");
            callback.onBitmapLoaded(result);
        } else {
            ImageDownloadTask download = new ImageDownloadTask(cacheSetting.getImageUrl(),
                    networkListener);
            download.startDownload();
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

}
