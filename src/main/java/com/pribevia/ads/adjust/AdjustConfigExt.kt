package com.pribevia.ads.adjust

import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.revenue.RevenueAttribution

/**
 * Convenience extension: call [adjust] on the builder to enable Adjust reporting.
 * The Adjust SDK is initialized with [appToken] when the analytics initializers run.
 */
fun HdtAdsConfig.Builder.adjust(
    appToken: String,
    enabled: Boolean = true,
    sandbox: Boolean = false,
    adImpressionEventToken: String? = null,
    impressionValueEventToken: String? = null,
    purchaseEventToken: String? = null,
): HdtAdsConfig.Builder {
    // When disabled, nothing is registered and the builder comes back unchanged.
    if (enabled) {
        // Adjust is initialized only later, when the analytics initializers run, not when this
        // builder call is made.
        addAnalyticsInitializer { app ->
            AdjustReporter.connect(
                app, appToken, sandbox,
                impressionValueEventToken, adImpressionEventToken, purchaseEventToken,
            )
        }
    }
    return this
}

/** Adjust reporting without SDK initialization — assumes `Adjust.initSdk(config)` was called from the host Application.
 *  Pass event tokens to enable event forwarding (same as [adjust]). */
fun HdtAdsConfig.Builder.adjustOnly(
    enabled: Boolean = true,
    adImpressionEventToken: String? = null,
    impressionValueEventToken: String? = null,
    purchaseEventToken: String? = null,
): HdtAdsConfig.Builder {
    if (enabled) {
        // The host has already initialized the SDK; the Application only installs the derived events.
        addAnalyticsInitializer { app ->
            RevenueAttribution.install(app)
            AdjustReporter.connectOnly(
                impressionValueEventToken, adImpressionEventToken, purchaseEventToken,
            )
        }
    }
    return this
}
