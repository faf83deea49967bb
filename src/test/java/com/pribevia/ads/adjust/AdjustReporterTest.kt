/*
 * Checks that a paid AdMob interstitial and a purchase, both reported through RevenueTracker,
 * reach Adjust exactly once each. The first test uses full Adjust setup; the second uses
 * adjust-only mode, where the host has already started Adjust. Before each test, reflection saves
 * and clears the process-wide flags and RevenueTracker's lists, and restores them afterwards. Each
 * test records the current sizes of Adjust's tracked lists and asserts only on entries added after
 * that point.
 */
package com.pribevia.ads.adjust

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.revenue.RevenueAttribution
import com.pribevia.ads.revenue.RevenueTracker
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdjustReporterTest {

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private lateinit var putBack: () -> Unit

    // First connect wins, attribution is installed once and reporters/sinks stay registered for the
    // whole JVM: each test starts without them and puts them back, so no test depends on the order.
    @Before
    fun setAsideProcessWideRevenueState() {
        // Reads and writes these fields with a null receiver, as static fields of the object's
        // class.
        fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        val connected = field(AdjustReporter, "connected")
        val installed = field(RevenueAttribution, "installed").get(null) as AtomicBoolean
        @Suppress("UNCHECKED_CAST")
        val lists = listOf("reporters", "sinks").map { field(RevenueTracker, it).get(null) as MutableList<Any?> }
        // The lists are copied with toList, so clearing them on the next line does not empty the
        // snapshot.
        val (wasConnected, wasInstalled, wasListed) = Triple(connected.get(null), installed.get(), lists.map { it.toList() })
        // RevenueAttribution.install returns early once its flag is true, so the flag is reset
        // here to make this test's init install reporters again.
        connected.set(null, false); installed.set(false); lists.forEach { it.clear() }
        // Each list is cleared before it is refilled, so anything registered during the test is
        // dropped rather than added to the saved entries.
        putBack = {
            connected.set(null, wasConnected); installed.set(wasInstalled)
            lists.zip(wasListed).forEach { (list, was) -> list.clear(); list.addAll(was) }
        }
    }

    @After
    fun putBackProcessWideRevenueState() = putBack()

    /**
     * Both modes use the same three event tokens so the assertions hold for either. Only the full
     * mode passes an app token and sandbox flag; adjust-only expects the host to start Adjust.
     */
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
        // RevenueAttribution skips purchases, so this produces only adj_buy; the 4_990_000 value
        // appears below as 4.99 USD.
        RevenueTracker.report(AdRevenueData(AdNetwork.GOOGLE_PLAY, "adj_sku", AdType.PURCHASE, "adj_sku", 4_990_000))

        assertEquals(listOf("admob_sdk 0.001 USD network=admob unit=$GOOD_UNIT placement=$GOOD_UNIT"), revenues.drop(r0))
        // The ad_impression string parameters arrive under adj_imp. paid_ad_impression_value
        // arrives as adj_value carrying 0.001 USD and no parameters. The purchase comes last.
        assertEquals(listOf(
            "adj_imp {ad_format=interstitial, ad_source=admob, ad_unit_name=$GOOD_UNIT, currency=USD, placement=$GOOD_UNIT, value=0.001}",
            "adj_value 0.001 USD {}",
            "adj_buy 4.99 USD {product_id=adj_sku, product_type=purchase}",
        ), events.drop(e0))
    }

    @Test
    fun adjustOnlyForwardsRevenueAndBothImpressionTokensOnceTheHostHasStartedAdjust() {
        // Adjust is started by the host before the library, which is what adjust-only mode relies
        // on.
        Adjust.initSdk(AdjustConfig(RuntimeEnvironment.getApplication(), "host_app", AdjustConfig.ENVIRONMENT_SANDBOX))
        val revenues = Adjust.getTrackedAdRevenues()
        val events = Adjust.getTrackedEvents()
        val (r0, e0) = revenues.size to events.size
        initWithAdmob(HdtAdsConfig.Builder().tokens(only = true))
        HdtAds.interstitial("adjust_only_inter", listOf(GOOD_UNIT)).loadAndShow(activity)
        idle()

        assertEquals(listOf("admob_sdk 0.001 USD network=admob unit=$GOOD_UNIT placement=$GOOD_UNIT"), revenues.drop(r0))
        assertEquals(listOf(
            "adj_imp {ad_format=interstitial, ad_source=admob, ad_unit_name=$GOOD_UNIT, currency=USD, placement=$GOOD_UNIT, value=0.001}",
            "adj_value 0.001 USD {}",
        ), events.drop(e0))
    }
}
