package com.pribevia.ads.firebase

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import com.pribevia.ads.revenue.RevenueAttribution
import com.pribevia.ads.revenue.RevenueTracker

/**
 * Optional Firebase Analytics bridge: every [RevenueTracker] event (the derived
 * `ad_impression` / `paid_ad_impression_value` included) goes to `FirebaseAnalytics.logEvent`.
 */
object FirebaseReporter {

    @Volatile private var connected = false

    /** The first call wins; later calls are ignored. */
    fun connect(app: Application) {
        if (connected) return
        connected = true
        val analytics = FirebaseAnalytics.getInstance(app)
        RevenueAttribution.install(app)
        RevenueTracker.addSink { name, params -> analytics.logEvent(name, params) }
    }
}
