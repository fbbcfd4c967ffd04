package com.quamevan.player.ad.bd

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.lang.ref.WeakReference

/**
 * Puts a loaded ad picture into an item's image view, held weakly, unless the view has been given
 * another picture (its tag) since: list items are reused.
 */
class ImageViewTarget(private val imageRef: WeakReference<ImageView>, private val url: String?) : SimpleTarget<Drawable>() {

    init {
        imageRef.get()?.tag = url
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val imageView = imageRef.get() ?: return
        if (imageView.tag == url) {
            imageView.setImageDrawable(resource)
        }
    }
}
