/*
 * Loads remote images into ImageViews through one Picasso instance built from the given context.
 * The loaders differ only in the placeholder drawable, and loadImage, loadBannerImage and
 * loadDoubtImage share the same one.
 */
package com.talnenia.connect.utils

import android.content.Context
import android.widget.ImageView
import com.czone.connect.R
import com.squareup.picasso.Picasso

class ImageHelper(context: Context) {

    /**
     * Built per ImageHelper, so it is separate from Picasso's global instance.
     */
    private val picasso = Picasso.Builder(context).build()

    fun loadImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.app_default_icon)

    fun loadProfileImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.ic_user_inactive)

    fun loadBannerImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.app_default_icon)

    fun loadDoubtImage(imageView: ImageView, url: String?) = load(imageView, url, R.drawable.app_default_icon)

    /**
     * Picasso rejects an empty path, so an empty url, like a missing one, shows only the
     * placeholder.
     */
    private fun load(imageView: ImageView, url: String?, placeholder: Int) {
        picasso.load(url?.ifEmpty { null }).placeholder(placeholder).into(imageView)
    }
}
