package com.pribevia.ads.lib

import android.app.Application
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.AdmobNetworkAdapter
import com.pribevia.ads.adjust.AdjustReporter
import com.pribevia.ads.appsflyer.AppsFlyerReporter
import com.pribevia.ads.facebook.FacebookNetworkAdapter
import com.pribevia.ads.firebase.FirebaseReporter
import com.pribevia.ads.mintegral.MintegralNetworkAdapter
import com.pribevia.ads.pangle.PangleNetworkAdapter

/**
 * Convenience DSL that always registers the AdMob and Facebook adapters, and
 * registers the other network adapters and analytics reporters only when their
 * keys/tokens are not blank (Firebase is toggled by [firebase]).
 *
 * Blank Facebook and Adjust event tokens are passed on as `null`.
 */
fun HdtAdsConfig.Builder.autoRegisterAll(
    facebookAppId: String = "",
    facebookClientToken: String = "",
    pangleAppId: String = "",
    mintegralAppId: String = "",
    mintegralAppKey: String = "",
    appsFlyerDevKey: String = "",
    adjustAppToken: String = "",
    adjustAdImpressionEventToken: String = "",
    adjustImpressionValueEventToken: String = "",
    adjustPurchaseEventToken: String = "",
    firebase: Boolean = true,
    debug: Boolean = false,
): HdtAdsConfig.Builder = apply {
    addNetworkAdapter(AdmobNetworkAdapter())

    addNetworkAdapter(
        FacebookNetworkAdapter(
            appId = facebookAppId.takeIf { it.isNotBlank() },
            clientToken = facebookClientToken.takeIf { it.isNotBlank() },
        )
    )

    if (pangleAppId.isNotBlank()) {
        addNetworkAdapter(PangleNetworkAdapter(pangleAppId))
    }

    // Both the app id and the app key are required; a blank key skips Mintegral even when the id
    // is set.
    if (mintegralAppId.isNotBlank() && mintegralAppKey.isNotBlank()) {
        addNetworkAdapter(MintegralNetworkAdapter(mintegralAppId, mintegralAppKey))
    }

    if (firebase) {
        // Only a lambda is added here; FirebaseReporter.connect runs when that lambda is invoked
        // with an Application.
        addAnalyticsInitializer { app: Application -> FirebaseReporter.connect(app) }
    }

    if (appsFlyerDevKey.isNotBlank()) {
        // The same debug flag also goes to the Adjust reporter below.
        addAnalyticsInitializer { app: Application ->
            AppsFlyerReporter.connect(app, appsFlyerDevKey, debug)
        }
    }

    // Only the app token decides whether Adjust is added, so it can be connected with every event
    // token null. adjustImpressionValueEventToken is passed as impressionValueEventToken.
    if (adjustAppToken.isNotBlank()) {
        addAnalyticsInitializer { app: Application ->
            AdjustReporter.connect(
                app = app,
                appToken = adjustAppToken,
                sandbox = debug,
                impressionValueEventToken = adjustImpressionValueEventToken.takeIf { it.isNotBlank() },
                adImpressionEventToken = adjustAdImpressionEventToken.takeIf { it.isNotBlank() },
                purchaseEventToken = adjustPurchaseEventToken.takeIf { it.isNotBlank() },
            )
        }
    }
}
