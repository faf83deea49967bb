package com.pribevia.ads.adjust

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerLib
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.appsflyer.appsFlyerOnly
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.revenue.RevenueTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdjustReporterTest {

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    // The same tokens for adjust(...) and adjustOnly(...): whichever connects first serves both tests.
    private fun HdtAdsConfig.Builder.tokens(only: Boolean) = if (only) adjustOnly(
        adImpressionEventToken = "adj_imp", impressionValueEventToken = "adj_value", purchaseEventToken = "adj_buy",
    ) else adjust("adj_app", sandbox = true,
        adImpressionEventToken = "adj_imp", impressionValueEventToken = "adj_value", purchaseEventToken = "adj_buy")

    @Test
    fun paidInterstitialDerivedEventsAndAPurchaseReachAdjustOnceEach() {
        val revenues = Adjust.getTrackedAdRevenues()
        val events = Adjust.getTrackedEvents()
        val (r0, e0) = revenues.size to events.size
        initWithAdmob(HdtAdsConfig.Builder().tokens(only = false))
        HdtAds.interstitial("adjust_inter", listOf(GOOD_UNIT)).loadAndShow(activity)
        idle()
        RevenueTracker.report(AdRevenueData(AdNetwork.GOOGLE_PLAY, "adj_sku", AdType.PURCHASE, "adj_sku", 4_990_000))

        assertEquals(listOf("admob_sdk 0.001 USD network=admob unit=$GOOD_UNIT placement=$GOOD_UNIT"), revenues.drop(r0))
        assertEquals(listOf(
            "adj_imp {ad_format=interstitial, ad_source=admob, ad_unit_name=$GOOD_UNIT, currency=USD, placement=$GOOD_UNIT, value=0.001}",
            "adj_value 0.001 USD {}",
            "adj_buy 4.99 USD {product_id=adj_sku, product_type=purchase}",
        ), events.drop(e0))
    }

    @Test
    fun adjustOnlyAndAppsFlyerOnlyForwardOnceTheHostHasStartedTheSdks() {
        val app = RuntimeEnvironment.getApplication()
        Adjust.initSdk(AdjustConfig(app, "host_app", AdjustConfig.ENVIRONMENT_SANDBOX))
        AppsFlyerLib.getInstance().init("host_key", null, app).start(app)
        val adjust = Adjust.getTrackedAdRevenues()
        val appsFlyer = AppsFlyerLib.getInstance().loggedAdRevenues
        val (a0, f0) = adjust.size to appsFlyer.size
        initWithAdmob(HdtAdsConfig.Builder().tokens(only = true).appsFlyerOnly())
        HdtAds.interstitial("adjust_only_inter", listOf(GOOD_UNIT)).loadAndShow(activity)
        idle()

        assertEquals(listOf("admob_sdk 0.001 USD network=admob unit=$GOOD_UNIT placement=$GOOD_UNIT"), adjust.drop(a0))
        assertEquals(listOf("admob GOOGLE_ADMOB 0.001 USD {ad_type=interstitial, ad_unit=$GOOD_UNIT, placement=$GOOD_UNIT}"), appsFlyer.drop(f0))
    }
}
