/*
 * Checks that FirebaseReporter.connect, passed as an analytics initializer, turns the revenue of
 * one shown AdMob interstitial into two Firebase Analytics events. It reuses the AdMob test
 * helpers and compares only the events logged after its own start.
 */
package com.pribevia.ads.firebase

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseReporterTest {

    @Test
    fun connectForwardsRevenueTrackerEventsToFirebaseAnalytics() {
        val logged = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents
        // The analytics instance is shared within the process, so only the entries beyond this
        // count belong to this test.
        val before = logged.size
        // As autoRegisterAll (com.pribevia.ads.lib) wires it.
        initWithAdmob(HdtAdsConfig.Builder().addAnalyticsInitializer { app -> FirebaseReporter.connect(app) })
        HdtAds.interstitial("firebase_inter", listOf(GOOD_UNIT)).loadAndShow(Robolectric.buildActivity(Activity::class.java).setup().get())
        idle()

        // One shown interstitial yields ad_impression with its full parameter set, then
        // paid_ad_impression_value with only currency and value. Both carry 0.001 USD.
        assertEquals(listOf(
            "ad_impression {ad_format=interstitial, ad_source=admob, ad_unit_name=$GOOD_UNIT, currency=USD, placement=$GOOD_UNIT, value=0.001}",
            "paid_ad_impression_value {currency=USD, value=0.001}",
        ), logged.drop(before))
    }
}
