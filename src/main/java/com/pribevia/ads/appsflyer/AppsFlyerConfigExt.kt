package com.pribevia.ads.appsflyer

import com.pribevia.ads.HdtAdsConfig

/**
 * Both entry points register an analytics initializer that the SDK calls
 * once it has the Application. No Context is ever passed in explicitly, so
 * nothing leaks across the Builder → Application boundary.
 *
 * [appsFlyer] is for projects that don't already have an AppsFlyer
 * pipeline; [appsFlyerOnly] wires HDT into an existing one.
 */

/**
 * Builder DSL for host apps that don't already have AppsFlyer wired in.
 * Wires up revenue forwarding and copies HDT lifecycle events to AppsFlyer.
 */
fun HdtAdsConfig.Builder.appsFlyer(devKey: String, enabled: Boolean = true, debug: Boolean = false) =
    apply {
        // When disabled, no initializer is registered, so the dev key is never handed to
        // AppsFlyer.
        if (enabled) {
            addAnalyticsInitializer { app ->
                AppsFlyerReporter.connect(app, devKey, debug)
            }
        }
    }

/**
 * Builder DSL for host apps that already hold their own AppsFlyer SDK
 * pipeline. Only attaches the HDT helpers — `AppsFlyerLib.init` /
 * `start` are left to the host application.
 */
fun HdtAdsConfig.Builder.appsFlyerOnly(enabled: Boolean = true) = apply {
    // If combined with appsFlyer, both initializers are registered, but AppsFlyerReporter ignores
    // the second one, so whichever runs first wins.
    if (enabled) {
        addAnalyticsInitializer { app -> AppsFlyerReporter.connectOnly(app) }
    }
}
