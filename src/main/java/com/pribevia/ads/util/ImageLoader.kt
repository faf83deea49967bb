package com.pribevia.ads.util

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

/** Lightweight background-thread image loader — no external image library required. */
internal object ImageLoader {

    private val main = Handler(Looper.getMainLooper())

    /** The URL last asked for each view; only its image may be set. */
    private val latest = java.util.WeakHashMap<ImageView, String>()

    fun load(url: String?, into: ImageView) {
        if (url.isNullOrBlank()) return
        // Each call starts its own thread. An earlier download that finishes after a later load()
        // into the same view is dropped.
        latest[into] = url
        Thread {
            val bitmap = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 10_000
                conn.readTimeout    = 10_000
                // decodeStream returns null for undecodable data, which is then handled like a
                // failed download.
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                AdLogger.w("ImageLoader: failed to load $url — ${e.message}")
                null
            }
            bitmap ?: return@Thread
            // setImageBitmap must run on the main thread.
            main.post { if (latest[into] == url) into.setImageBitmap(bitmap) }
        }.start()
    }
}
