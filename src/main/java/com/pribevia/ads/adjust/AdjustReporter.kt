package com.pribevia.ads.adjust

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.revenue.RevenueAttribution
import com.pribevia.ads.revenue.RevenueTracker

/**
 * Optional Adjust (io.adjust:android-sdk) bridge.
 *
 *  - `connect()` / `connectOnly()` — every non-purchase revenue record is forwarded
 *    to [com.adjust.sdk.Adjust.trackAdRevenue] with `source = "<network>_sdk"`
 *    (with special names for AdMob and Facebook).
 *  - event-token sinks — forward the tracked events' payloads
 *    ([registerImpressionValueSink] / [registerAdImpressionSink]).
 *  - purchase — fires a [com.adjust.sdk.AdjustEvent] with the purchase
 *    value/currency (Adjust's `AdjustEvent.setRevenue` path).
 */
object AdjustReporter {

    @Volatile
    private var connected: Boolean = false

    /** Initialize Adjust and forward every paid impression via `Adjust.trackAdRevenue`. */
    @JvmOverloads
    fun connect(
        app: Application,
        appToken: String,
        sandbox: Boolean = false,
        impressionValueEventToken: String? = null,
        adImpressionEventToken: String? = null,
        purchaseEventToken: String? = null,
    ) {
        // Whichever of connect or connectOnly runs first wins, and later calls are ignored even
        // with different tokens.
        if (connected) return
        connected = true

        val environment = if (sandbox) AdjustConfig.ENVIRONMENT_SANDBOX
            else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(app, appToken, environment)
        // The SDK is initialized before any reporter or sink is registered, so forwarded revenue
        // always reaches an initialized SDK.
        Adjust.initSdk(config)
        // The event-token sinks need RevenueAttribution's derived events (adjustOnly installs it
        // before connectOnly).
        RevenueAttribution.install(app)
        registerReporter()
        registerPurchaseReporter(purchaseEventToken)
        registerImpressionValueSink(impressionValueEventToken)
        registerAdImpressionSink(adImpressionEventToken)
    }

    /**
     * Call when `Adjust.initSdk(config)` has already been invoked
     * by the host's `Application.onCreate`. Registers the same reporters
     * and event sinks as [connect] without initializing the SDK.
     */
    @JvmOverloads
    fun connectOnly(
        impressionValueEventToken: String? = null,
        adImpressionEventToken: String? = null,
        purchaseEventToken: String? = null,
    ) {
        if (connected) return
        connected = true
        registerReporter()
        registerPurchaseReporter(purchaseEventToken)
        registerImpressionValueSink(impressionValueEventToken)
        registerAdImpressionSink(adImpressionEventToken)
    }

    /** Forward paid ad impression value via `Adjust.trackEvent`. */
    private fun registerImpressionValueSink(eventToken: String?) {
        // A null or blank token skips registration, so this event is never forwarded.
        if (eventToken.isNullOrBlank()) return
        RevenueTracker.addSink { event, params ->
            if (event != "paid_ad_impression_value") return@addSink
            val e = AdjustEvent(eventToken)
            // A missing currency is sent as USD.
            e.setRevenue(params.getDouble("value"), params.getString("currency") ?: "USD")
            Adjust.trackEvent(e)
        }
    }

    /** Forward `ad_impression` metadata payload via `Adjust.trackEvent` callback. */
    private fun registerAdImpressionSink(eventToken: String?) {
        if (eventToken.isNullOrBlank()) return
        RevenueTracker.addSink { event, params ->
            if (event != "ad_impression") return@addSink
            val e = AdjustEvent(eventToken)
            // Only entries with a non-null getString value become callback parameters, and others
            // are dropped.
            params.keySet().forEach { k -> params.getString(k)?.let { v -> e.addCallbackParameter(k, v) } }
            Adjust.trackEvent(e)
        }
    }

    /** Forward non-ad purchase revenue via `Adjust.trackEvent`. */
    private fun registerPurchaseReporter(eventToken: String?) {
        if (eventToken.isNullOrBlank()) return
        RevenueTracker.addReporter { data ->
            if (!data.adType.isPurchase) return@addReporter
            val e = AdjustEvent(eventToken)
            e.setRevenue(data.revenueDouble, data.currency)
            // For purchases, adUnitId carries the product id.
            e.addCallbackParameter("product_id", data.adUnitId)
            e.addCallbackParameter("product_type", data.adType.name.lowercase())
            Adjust.trackEvent(e)
        }
    }

    private fun registerReporter() {
        RevenueTracker.addReporter { data ->
            if (data.adType.isPurchase) return@addReporter
            val revenue = AdjustAdRevenue(adjustSource(data.network))
            revenue.setRevenue(data.revenueDouble, data.currency)
            // The mediation adapter name takes priority, and without one the network enum name is
            // lowercased.
            revenue.adRevenueNetwork = data.mediationAdapter ?: data.network.name.lowercase()
            revenue.adRevenueUnit = data.adUnitId
            revenue.adRevenuePlacement = data.placementKey
            Adjust.trackAdRevenue(revenue)
        }
    }

    /**
     * Other networks map to the lowercased enum name plus "_sdk", so a network named FOO becomes
     * "foo_sdk".
     */
    private fun adjustSource(network: AdNetwork): String = when (network) {
        AdNetwork.ADMOB         -> "admob_sdk"
        AdNetwork.FACEBOOK      -> "facebook_audience_network_sdk"
        else                    -> "${network.name.lowercase()}_sdk"
    }
}
