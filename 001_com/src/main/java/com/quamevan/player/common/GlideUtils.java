/*
 * Wraps Glide loads with a gate: mayFetch decides whether a URL may be loaded at all, and when it
 * refuses, the placeholder is set on the view directly and no request is made. Allowed loads
 * cross-fade in and fall back to the placeholder on error.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the screens' images with Glide. With ifOnlyLoadInWiFi set, images from the network are
 * only fetched on Wi-Fi; elsewhere the placeholder stays.
 */
public class GlideUtils {

    /**
     * A static switch read on every load, so changing it affects later loads only.
     */
    public static boolean ifOnlyLoadInWiFi = false;

    private static boolean mayFetch(String url) {
        // Only http and https URLs count as remote; null, local paths and other schemes always
        // pass. E.g. with the switch on and no Wi-Fi, an https URL is refused while a file path
        // still loads.
        boolean remote = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        return !remote || !ifOnlyLoadInWiFi || NetUtil.isWIFIAvailable();
    }

    public static void load(Context context, String url, ImageView imageView, Integer placeholderRes) {
        if (!mayFetch(url)) {
            // Without a placeholder the view is left as it was.
            if (placeholderRes != null) {
                imageView.setImageResource(placeholderRes);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholderRes != null) {
            options = options.placeholder(placeholderRes).error(placeholderRes);
        }
        Glide.with(context).load(url).apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadThumbnail(Context context, String url, ImageView imageView, Drawable placeholder, Drawable error) {
        loadThumbnail(context, url, imageView, placeholder, error, null);
    }

    /**
     * Shows a small version first (UtilBase.getThumbnailRate), then the full image, shaped by the
     * transformation when one is given.
     */
    public static void loadThumbnail(Context context, String url, ImageView imageView, Drawable placeholder,
                                     Drawable error, Transformation<Bitmap> transformation) {
        if (!mayFetch(url)) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder)
                .error(error != null ? error : placeholder);
        if (transformation != null) {
            options = options.transform(transformation);
        }
        RequestBuilder<Drawable> request = Glide.with(context).load(url).apply(options);
        // The thumbnail request is sized by the multiplier from UtilBase and replaced once the
        // full image arrives.
        request.thumbnail(UtilBase.getThumbnailRate())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
