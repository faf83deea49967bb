/*
 * Checks which traffic reaches AppsFlyer: a paid interstitial's revenue, a purchase as
 * af_purchase, and any other named event with its parameters. Like the Adjust test, it records the
 * sizes of AppsFlyer's logged lists before acting and compares only entries added afterwards.
 */
package com.pribevia.ads.appsflyer

import android.app.Activity
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.revenue.RevenueTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppsFlyerReporterTest {

    @Test
    fun paidInterstitialPurchaseAndOtherEventsReachAppsFlyer() {
        // These lists persist across tests, so they are read before acting and compared later from
        // the recorded sizes.
        val revenues = AppsFlyerLib.getInstance().loggedAdRevenues
        val events = AppsFlyerLib.getInstance().loggedEvents
        val (r0, e0) = revenues.size to events.size
        initWithAdmob(HdtAdsConfig.Builder().appsFlyer("af_dev_key"))
        HdtAds.interstitial("af_inter", listOf(GOOD_UNIT)).loadAndShow(Robolectric.buildActivity(Activity::class.java).setup().get())
        idle()
        // The 4_990_000 value is logged as af_revenue=4.99 in USD.
        RevenueTracker.report(AdRevenueData(AdNetwork.GOOGLE_PLAY, "af_sku", AdType.PURCHASE, "af_sku", 4_990_000))
        // An arbitrary event with its parameters; in the recorded string the parameters appear in
        // key order.
        RevenueTracker.logEvent("purchase_failed", Bundle().apply { putInt("response_code", 6); putString("error", "Error") })

        assertEquals(listOf("admob GOOGLE_ADMOB 0.001 USD {ad_type=interstitial, ad_unit=$GOOD_UNIT, placement=$GOOD_UNIT}"), revenues.drop(r0))
        assertEquals(listOf( // the derived ad_impression events are not forwarded
            "af_purchase {af_content_id=af_sku, af_content_type=purchase, af_currency=USD, af_revenue=4.99}",
            "purchase_failed {error=Error, response_code=6}",
        ), events.drop(e0))
    }
}
