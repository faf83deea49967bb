/*
 * Checks that installing RevenueAttribution twice on the same application still derives one event
 * of each kind from an ad revenue report and none from a purchase. A sink added to RevenueTracker
 * collects each event name with its Bundle.
 */
package com.pribevia.ads.revenue

import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevenueAttributionTest {

    @Test
    fun installingTwiceDerivesEachEventOnceAndPurchasesDeriveNone() {
        val events = mutableListOf<Pair<String, Bundle>>()
        RevenueTracker.addSink { name, params -> events += name to params }
        RevenueAttribution.install(RuntimeEnvironment.getApplication())
        RevenueAttribution.install(RuntimeEnvironment.getApplication())

        RevenueTracker.report(AdRevenueData(AdNetwork.ADMOB, "unit", AdType.INTERSTITIAL, "inter", 1_500_000))
        RevenueTracker.report(AdRevenueData(AdNetwork.ADMOB, "sku", AdType.PURCHASE, "sku", 2_000_000))

        assertEquals(listOf("ad_impression", "paid_ad_impression_value"), events.map { it.first })
        assertEquals("unit", events[0].second.getString("ad_unit_name"))
        // A reported amount of 1_500_000 comes out as value 1.5, the amount divided by 1,000,000.
        assertEquals(1.5, events[1].second.getDouble("value"), 0.0)
    }
}
