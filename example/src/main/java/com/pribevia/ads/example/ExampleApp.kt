/*
 * Starts billing and the ads library when the app process starts. onCreate first adds the
 * remove-ads product to the billing catalogue and initialises HdtBilling with it as a one-time
 * purchase. It then builds one HdtAdsConfig that registers the network ids and one placement per
 * ad format, and hands that config to HdtAds.setup. The companion keys link each placement to the
 * code that shows it.
 */
package com.pribevia.ads.example

import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.iap.HdtBilling
import com.pribevia.ads.iap.PurchaseItem
import com.pribevia.ads.iap.PurchaseType
import com.pribevia.ads.lib.autoRegisterAll
import com.pribevia.ads.lib.setup

/** The host app's part: start billing and the ads library from Application.onCreate. */
class ExampleApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Play keeps the real catalogue; with the billing stand-in the host lists its product here.
        BillingClient.addProduct(ProductDetails(REMOVE_ADS, BillingClient.ProductType.INAPP, "Remove ads",
            ProductDetails.OneTimePurchaseOfferDetails("$2.99", 2_990_000, "USD"), null))
        // The id and INAPP type must match the product added above.
        HdtBilling.init(this, listOf(PurchaseItem(REMOVE_ADS, PurchaseType.INAPP)))

        // Interstitial and app-open take an array of unit ids; the other formats take one id each.
        val config = HdtAdsConfig.Builder()
            .autoRegisterAll(
                facebookAppId = "1234567890",
                pangleAppId = "8100001",
                mintegralAppId = "1001",
                mintegralAppKey = "example-key",
                appsFlyerDevKey = "example-dev-key",
                adjustAppToken = "exampletoken",
                adjustImpressionValueEventToken = "imp001",
            )
            .interstitial(INTERSTITIAL, arrayOf("ca-app-pub-1234567890123456/1000000001"))
            .rewarded(REWARDED, "ca-app-pub-1234567890123456/1000000002")
            .appOpen(APP_OPEN, arrayOf("ca-app-pub-1234567890123456/1000000003"))
            .banner(BANNER, "ca-app-pub-1234567890123456/1000000004")
            .native_(NATIVE, "ca-app-pub-1234567890123456/1000000005")
            .build()
        // Called last, once the config holds every placement.
        HdtAds.setup(this, config)
    }

    /**
     * ExampleRunner uses INTERSTITIAL both to request the ad and to filter log messages.
     */
    companion object {
        const val REMOVE_ADS = "remove_ads"
        const val INTERSTITIAL = "example_interstitial"
        const val REWARDED = "example_rewarded"
        const val APP_OPEN = "example_app_open"
        const val BANNER = "example_banner"
        const val NATIVE = "example_native"
    }
}
