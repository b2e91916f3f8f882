package com.belrotix.inenglish

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point that Glide's annotation processor would generate; it hands on to Glide.
 */
object GlideApp {
    /**
     * Loads started here follow the lifecycle of the given context.
     */
    fun with(context: Context): RequestManager = Glide.with(context)
}
