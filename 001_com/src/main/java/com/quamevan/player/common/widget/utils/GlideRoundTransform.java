package com.quamevan.player.common.widget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation for list thumbnails: crops the image to the target size, centred, and rounds
 * its corners. For a GIF (setIsGif(true)) the frames are only rounded, not cropped.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.quamevan.player.common.widget.utils.GlideRoundTransform";
    private static final float DEFAULT_RADIUS_DP = 4f;

    private final int radius;
    private boolean isGif;

    public GlideRoundTransform(Context context) {
        radius = Math.round(DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap shaped = isGif ? toTransform : TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, shaped, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideRoundTransform)) {
            return false;
        }
        GlideRoundTransform other = (GlideRoundTransform) o;
        return radius == other.radius && isGif == other.isGif;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius * 2 + (isGif ? 1 : 0);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key changes with the radius and the GIF flag, like equals.
        messageDigest.update((ID + radius + isGif).getBytes(Charset.forName("UTF-8")));
    }
}
