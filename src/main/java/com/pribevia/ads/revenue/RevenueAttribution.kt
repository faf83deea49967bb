package com.pribevia.ads.revenue

import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Turns each paid ad impression reported to [RevenueTracker] into the derived events
 * `ad_impression` (string parameters) and `paid_ad_impression_value` (value and currency).
 * Installed once per process, however many reporters ask for it.
 */
object RevenueAttribution {

    val DERIVED_REVENUE_EVENTS = setOf("ad_impression", "paid_ad_impression_value")

    private val installed = AtomicBoolean(false)

    fun install(app: Application) {
        if (!installed.compareAndSet(false, true)) return
        RevenueTracker.addReporter { data ->
            if (data.adType.isPurchase) return@addReporter
            RevenueTracker.logEvent("ad_impression", Bundle().apply {
                putString("ad_source", data.mediationAdapter ?: data.network.name.lowercase())
                putString("ad_format", data.adType.name.lowercase())
                putString("ad_unit_name", data.adUnitId)
                putString("placement", data.placementKey)
                putString("currency", data.currency)
                putString("value", data.revenueDouble.toString())
            })
            RevenueTracker.logEvent("paid_ad_impression_value", Bundle().apply {
                putDouble("value", data.revenueDouble)
                putString("currency", data.currency)
            })
        }
    }
}
