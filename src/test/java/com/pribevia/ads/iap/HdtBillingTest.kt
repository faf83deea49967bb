/*
 * Exercises the HdtBilling singleton against PlayTestStore, whose catalogue and owned purchases
 * each test sets. A purchase flow succeeds only after that store's pay call. The start helper
 * resets the store and lets the caller add products. It then empties the singleton's owned lists
 * and runs init and updatePurchaseStatus, draining the looper after each. Every test therefore
 * begins connected, with premium already refreshed. The tests then cover restoring owned items,
 * price and period lookup, a cancelled flow, paid purchases with acknowledgement, consumption and
 * revenue, and subscription offers and replacement.
 */
package com.pribevia.ads.iap

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.PlayTestStore
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.RevenuePrecision
import com.pribevia.ads.revenue.RevenueTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HdtBillingTest {

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers a one-time product in the store catalogue, with its formatted price, its price in
     * micros, USD currency and no subscription offers.
     */
    private fun inapp(id: String, price: String, micros: Long) = BillingClient.addProduct(ProductDetails(
        id, ProductType.INAPP, id, ProductDetails.OneTimePurchaseOfferDetails(price, micros, "USD"), null))

    /**
     * Registers a subscription with the given offers and no one-time price details.
     */
    private fun subs(id: String, vararg offers: ProductDetails.SubscriptionOfferDetails) =
        BillingClient.addProduct(ProductDetails(id, ProductType.SUBS, id, null, offers.toList()))

    /**
     * One EUR pricing phase: 4_990_000 micros is €4.99, and P1M is the period getPeriod returns.
     * The token is what the store records as lastOfferToken when this offer is bought.
     */
    private fun monthly(offerId: String?, token: String) = ProductDetails.SubscriptionOfferDetails(offerId, token,
        listOf(PricingPhase("€4.99", 4_990_000, "EUR", "P1M", 0)))

    /** HdtBilling is a singleton: a clean stand-in, its owned lists emptied, then (re)connect and refresh premium. */
    private fun start(items: List<PurchaseItem>, catalogue: () -> Unit = {}) {
        // The catalogue is filled after reset, so the reset does not wipe it. The owned lists are
        // emptied because the singleton keeps them from one test to the next. The casts throw
        // unless the getters return mutable lists.
        PlayTestStore.reset(); catalogue()
        (HdtBilling.getOwnedInApp() as MutableList).clear(); (HdtBilling.getOwnedSubs() as MutableList).clear()
        HdtBilling.init(RuntimeEnvironment.getApplication(), items); idle()
        HdtBilling.updatePurchaseStatus(); idle()
    }

    /**
     * Records the three PurchaseListener outcomes as strings, errors with their message, so a test
     * can compare the full outcome sequence.
     */
    private class Recorder : PurchaseListener {
        val calls = mutableListOf<String>()
        override fun onProductPurchased(orderId: String?, purchaseToken: String) { calls += "purchased" }
        override fun onUserCancelled() { calls += "cancelled" }
        override fun onError(message: String) { calls += "error: $message" }
    }

    @Test
    fun connectsAndRestoresOnlyNonConsumablesAsPremium() {
        val codes = mutableListOf<Int>()
        HdtBilling.setBillingListener(object : BillingListener {
            override fun onInitBillingFinished(responseCode: Int) { codes += responseCode }
        })
        start(listOf(PurchaseItem("r.pro", PurchaseType.INAPP), PurchaseItem("r.coins", PurchaseType.INAPP, consumable = true)))
        // onInitBillingFinished must fire exactly once during start, with OK.
        assertEquals(listOf(BillingClient.BillingResponseCode.OK), codes)
        assertFalse(HdtBilling.isPurchased)

        PlayTestStore.own("r.coins", ProductType.INAPP)
        HdtBilling.updatePurchaseStatus(); idle()
        // Owning only the consumable leaves premium off after a refresh.
        assertFalse(HdtBilling.isPurchased)
        HdtBilling.consumePurchase("r.coins"); idle()
        // consumePurchase removes the consumable from the store's owned set.
        assertTrue(PlayTestStore.owned().isEmpty())

        PlayTestStore.own("r.pro", ProductType.INAPP)
        HdtBilling.updatePurchaseStatus(); idle()
        // Owning the non-consumable and refreshing turns premium on.
        assertTrue(HdtBilling.isPurchased)
    }

    @Test
    fun pricesComeFromTheCatalogueAndUnknownIdsReadAsUnknown() {
        start(listOf(PurchaseItem("p.pro", PurchaseType.INAPP), PurchaseItem("p.month", PurchaseType.SUBS),
            PurchaseItem("p.absent", PurchaseType.INAPP))) {
            inapp("p.pro", "$2.99", 2_990_000); subs("p.month", monthly(null, "p.month.base"))
        }
        assertEquals("$2.99", HdtBilling.getPrice("p.pro"))
        // Subscription price, currency and period are all read from the single pricing phase that
        // monthly builds.
        assertEquals("€4.99", HdtBilling.getPriceSub("p.month"))
        assertEquals("EUR", HdtBilling.getCurrency("p.month", PurchaseType.SUBS))
        assertEquals("P1M", HdtBilling.getPeriod("p.month"))
        // p.absent is listed as an item but is missing from the catalogue. Its price and currency
        // come back as empty strings.
        assertEquals("", HdtBilling.getPrice("p.absent"))
        assertEquals("", HdtBilling.getCurrency("p.absent", PurchaseType.INAPP))
    }

    @Test
    fun anUnpaidFlowIsCancelledAndPremiumStaysOff() {
        // The store is not told to pay here, and the test expects the flow to end as cancelled
        // with premium still off.
        start(listOf(PurchaseItem("c.pro", PurchaseType.INAPP))) { inapp("c.pro", "$1.99", 1_990_000) }
        val listener = Recorder()
        HdtBilling.purchase(activity(), "c.pro", listener); idle()
        assertEquals(listOf("cancelled"), listener.calls)
        assertFalse(HdtBilling.isPurchased)
    }

    @Test
    fun aPaidNonConsumableIsPremiumAcknowledgedAndReportedWhileAConsumableIsConsumed() {
        start(listOf(PurchaseItem("b.pro", PurchaseType.INAPP), PurchaseItem("b.coins", PurchaseType.INAPP, consumable = true))) {
            inapp("b.pro", "$4.99", 4_990_000); inapp("b.coins", "$0.99", 990_000)
        }
        val revenue = mutableListOf<AdRevenueData>()
        // Every report is collected, but only the last one is checked below.
        RevenueTracker.addReporter { revenue += it }
        // A single pay call here lets both purchase flows below complete.
        PlayTestStore.pay()
        val listener = Recorder()

        HdtBilling.purchase(activity(), "b.coins", listener); idle()
        // Buying the consumable consumes it: nothing stays owned and premium stays off.
        assertTrue(PlayTestStore.owned().isEmpty())
        assertFalse(HdtBilling.isPurchased)

        HdtBilling.purchase(activity(), "b.pro", listener); idle()
        assertTrue(HdtBilling.isPurchased)
        // single() also proves the consumable is gone. The one purchase left, the pro item, is
        // acknowledged.
        assertTrue(PlayTestStore.owned().single().isAcknowledged)
        assertEquals(listOf("purchased", "purchased"), listener.calls)
        // The pro purchase is reported as a GOOGLE_PLAY PURCHASE, with the product id given twice,
        // 4_990_000 micros in USD and PRECISE precision.
        assertEquals(AdRevenueData(AdNetwork.GOOGLE_PLAY, "b.pro", AdType.PURCHASE, "b.pro", 4_990_000, "USD",
            RevenuePrecision.PRECISE), revenue.last())
    }

    @Test
    fun subscribeUsesTheChosenOfferAndAChangeReplacesTheOldPurchase() {
        // trialId names the offer subscribe must pick for s.month. s.year has a single offer,
        // which the change must use.
        start(listOf(PurchaseItem("s.month", PurchaseType.SUBS, trialId = "s.trial"), PurchaseItem("s.year", PurchaseType.SUBS))) {
            subs("s.month", monthly("s.trial", "s.month.trial"), monthly(null, "s.month.base"))
            subs("s.year", monthly(null, "s.year.base"))
        }
        PlayTestStore.pay()
        HdtBilling.subscribe(activity(), "s.month"); idle()
        // The offer whose id matches trialId was chosen, not the plain offer listed after it.
        assertEquals("s.month.trial", PlayTestStore.lastOfferToken)
        assertTrue(HdtBilling.isPurchased("s.month"))

        HdtBilling.changeSubscription(activity(), "s.year", "s.month"); idle()
        assertEquals("s.year.base", PlayTestStore.lastOfferToken)
        // After the change exactly one purchase is owned, and it holds only s.year. The s.month
        // purchase was replaced, not kept beside it.
        assertEquals(listOf(listOf("s.year")), PlayTestStore.owned().map { it.products })
    }
}
