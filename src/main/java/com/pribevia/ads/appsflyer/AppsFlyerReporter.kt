package com.pribevia.ads.appsflyer

import android.app.Application
import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.revenue.RevenueAttribution
import com.pribevia.ads.revenue.RevenueTracker

/**
 * Bridges HDT-Ads with AppsFlyer in either of two modes:
 *
 *  - [connect] — full integration: HDT also calls `AppsFlyerLib.init` + `start`.
 *    Pick this when the host app does not already use AppsFlyer elsewhere.
 *  - [connectOnly] — attach-only: the host app has its own AppsFlyer pipeline,
 *    so HDT only plugs the revenue + lifecycle-event helpers in and never
 *    touches `init`/`start`, avoiding double initialisation.
 *
 * In either mode:
 *
 *  - Forwards ad purchases as `af_purchase` events and every other ad
 *    impression to AppsFlyer ad revenue via [AFAdRevenueData].
 *  - Forwards **only non-derived HDT events** to AppsFlyer with a stringified
 *    payload so the app's own event names show up in AppsFlyer dashboards.
 *
 * Derived revenue events ([RevenueAttribution.DERIVED_REVENUE_EVENTS]) are
 * intentionally **not** forwarded — the paying signal for AppsFlyer
 * attribution is the ad revenue line written by [registerReporter].
 */
object AppsFlyerReporter {

    @Volatile private var connected = false

    /**
     * Full setup: calls `AppsFlyerLib.getInstance().init(...)` + `start(...)`.
     * No-op if HDT's AppsFlyer integration has already been wired (either
     * by an earlier `connect` or [connectOnly]).
     */
    fun connect(app: Application, devKey: String, debug: Boolean = false) {
        // The flag is set before any SDK call, so any later connect or connectOnly returns here.
        // Whichever mode runs first decides whether init and start happen at all.
        if (connected) return
        connected = true
        val af = AppsFlyerLib.getInstance()
        af.setDebugLog(debug)
        // No conversion listener is passed.
        af.init(devKey, null, app)
        af.start(app)
        RevenueAttribution.install(app)
        registerReporter(app)
        registerLifecycleSink(app)
    }

    /**
     * Attach-only setup: leaves `AppsFlyerLib.init` / `start` to the caller's
     * own pipeline. HDT just hooks the revenue reporter + lifecycle sink in.
     * No-op if already attached/connected.
     */
    fun connectOnly(app: Application) {
        if (connected) return
        connected = true
        RevenueAttribution.install(app)
        registerReporter(app)
        registerLifecycleSink(app)
    }

    private fun registerLifecycleSink(app: Application) {
        RevenueTracker.addSink { name, params ->
            // Derived revenue events duplicate the ad revenue line already
            // emitted via [registerReporter], so they're filtered out here.
            if (name in RevenueAttribution.DERIVED_REVENUE_EVENTS) return@addSink
            // Null values become empty strings rather than "null". For example, {"level" to 3,
            // "tag" to null} is sent as {"level" to "3", "tag" to ""}.
            val flat = params.keySet().associateWith { params.get(it)?.toString().orEmpty() }
            AppsFlyerLib.getInstance().logEvent(app, name, flat)
        }
    }

    private fun registerReporter(app: Application) {
        RevenueTracker.addReporter { data ->
            if (data.adType.isPurchase) {
                AppsFlyerLib.getInstance().logEvent(
                    app,
                    "af_purchase",
                    mapOf(
                        "af_revenue" to data.revenueDouble,
                        "af_currency" to data.currency,
                        "af_content_id" to data.adUnitId,
                        "af_content_type" to data.adType.name.lowercase(),
                    )
                )
                // Purchases stop here, so they are never also logged through logAdRevenue.
                return@addReporter
            }

            // Every non-purchase impression is reported as ad revenue,
            // whether or not a mediation adapter is known.
            val afData = AFAdRevenueData(
                /* monetizationNetwork = */ data.mediationAdapter ?: afNetworkName(data.network),
                /* mediationNetwork    = */ afMediation(data.network),
                /* currencyIso4217Code = */ data.currency,
                /* revenue             = */ data.revenueDouble,
            )
            // The monetization network name is the adapter name when one is set. Otherwise it is
            // the lowercased network name, so ADMOB with no adapter gives "admob".
            AppsFlyerLib.getInstance().logAdRevenue(
                afData,
                mapOf(
                    "ad_unit" to data.adUnitId,
                    "ad_type" to data.adType.name.lowercase(),
                    "placement" to data.placementKey,
                )
            )
        }
    }

    private fun afNetworkName(network: AdNetwork): String = when (network) {
        AdNetwork.ADMOB -> "admob"
        AdNetwork.FACEBOOK -> "facebook"
        else -> network.name.lowercase()
    }

    /**
     * Only ADMOB is tagged as a mediation network. Every other network, FACEBOOK included, is
     * reported as direct monetization.
     */
    private fun afMediation(network: AdNetwork): MediationNetwork = when (network) {
        AdNetwork.ADMOB -> MediationNetwork.GOOGLE_ADMOB
        else -> MediationNetwork.DIRECT_MONETIZATION_NETWORK
    }
}
