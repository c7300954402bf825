// Stand-in for Glide (com.bumptech.glide.Glide, RequestManager, RequestBuilder): loads a drawable
// resource id or an http(s) URL (HttpURLConnection + BitmapFactory on a background thread) into an
// ImageView, or hands back a Bitmap through submit().get(), which throws when the load fails.
package com.bumptech.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import kotlin.concurrent.thread

object Glide {
    @JvmStatic
    fun with(context: Context): RequestManager = RequestManager(context)

    @JvmStatic
    fun with(view: View): RequestManager = RequestManager(view.context)
}

class RequestManager internal constructor(private val context: Context) {
    fun load(model: Any?): RequestBuilder<Drawable> = RequestBuilder<Drawable>(context).load(model)

    fun asBitmap(): RequestBuilder<Bitmap> = RequestBuilder(context)
}

class RequestBuilder<T> internal constructor(private val context: Context) {
    private var model: Any? = null
    private var centerCrop = false

    fun load(model: Any?): RequestBuilder<T> = apply { this.model = model }

    fun centerCrop(): RequestBuilder<T> = apply { centerCrop = true }

    fun into(view: ImageView) {
        // Unlike Glide, whose centerCrop() crops the decoded bitmap as a transformation, this stub
        // only sets the ImageView scale type.
        if (centerCrop) view.scaleType = ImageView.ScaleType.CENTER_CROP
        val model = model
        if (model is Int) {
            view.setImageResource(model)
            return
        }
        // Each call starts its own thread, with no cache and no cancelling of an earlier load into
        // the same view, unlike Glide.
        thread(isDaemon = true) {
            try {
                val bitmap = loadBitmap()
                Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                Log.w("Glide", "load failed for $model: ${e.message}")
            }
        }
    }

    /** Only for asBitmap(): the future's get() gives the Bitmap or throws an ExecutionException. */
    @Suppress("UNCHECKED_CAST")
    fun submit(): Future<T> = FutureTask { loadBitmap() as T }.also { thread(isDaemon = true) { it.run() } }

    private fun loadBitmap(): Bitmap {
        val bitmap = when (val model = model) {
            is Int -> BitmapFactory.decodeResource(context.resources, model)
            is String -> {
                val connection = URL(model).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $model")
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            }
            else -> throw IllegalArgumentException("Unsupported model: $model")
        }
        return bitmap ?: throw IOException("Could not decode an image from $model")
    }
}
