/*
 * Provides helpers that other test files import: a unit that fills, a unit that fails, a way to
 * start the library with the AdMob adapter, and a looper drain. It also tests the AdMob adapter
 * end to end. Most tests load or show, then drain the main looper so posted callbacks arrive
 * before the assertions run. Listeners record callbacks as strings, so each test compares a whole
 * ordered sequence in one assert. Premium state is global, so it is reset after every test.
 */
package com.pribevia.ads.admob

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.config.AppOpenAdConfig
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.config.RewardedAdConfig
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.manager.AD_CACHE_TTL_MS
import com.pribevia.ads.manager.CachedAd
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.WaterfallProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * This unit fills; BAD_UNIT fails to load, as the waterfall assertions show.
 */
const val GOOD_UNIT = "ca-app-pub-1234567890/1111"
const val BAD_UNIT = "not-a-unit"

/** Starts the library as an app does, with AdMob as its network. */
fun initWithAdmob(builder: HdtAdsConfig.Builder = HdtAdsConfig.Builder(), onInitialized: (() -> Unit)? = null) {
    // Must be false for any ad config to allow showing; see premiumTurnsEveryAdConfigOff.
    HdtAds.isPremium = { false }
    // The adapter is added on every call; the init test shows that repeating this still leaves
    // AdMob registered once.
    HdtAds.init(RuntimeEnvironment.getApplication(), builder.addNetworkAdapter(AdmobNetworkAdapter("ca-app-pub-1234567890~1")).build(), onInitialized)
}

/**
 * Runs the main looper's pending tasks, so posted load, show and dismissal callbacks have all run
 * before an assertion.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Records the interstitial callbacks by name. */
class InterstitialEvents : HdtInterstitialListener {
    val events = mutableListOf<String>()
    override fun onInterstitialLoaded() { events += "loaded" }
    override fun onInterstitialFailedToLoad(error: String) { events += "failedToLoad" }
    // Each step is recorded with its unit and status, for example "next:not-a-unit:FAILED".
    override fun onWaterfallNext(progress: WaterfallProgress) { events += "next:${progress.currentAdUnitId}:${progress.status}" }
    override fun onInterstitialShowed() { events += "showed" }
    override fun onInterstitialFailedToShow(error: String) { events += "failedToShow" }
    override fun onInterstitialImpression() { events += "impression" }
    override fun onInterstitialDismissed() { events += "dismissed" }
    override fun onPaidEvent(data: AdRevenueData) { events += "paid" }
}

@RunWith(RobolectricTestRunner::class)
class AdmobNetworkAdapterTest {

    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * premiumTurnsEveryAdConfigOff leaves premium on, so it is switched back here for the tests
     * that follow.
     */
    @After
    fun tearDown() { HdtAds.isPremium = { false } }

    @Test
    fun initRegistersAdmobAndRunsTheCallbackAndDeferredInitWaitsForTheHost() {
        // A first init with no networks, followed by a deferred one, shows that nothing registers
        // until initAdsNetwork is called.
        HdtAds.init(RuntimeEnvironment.getApplication(), HdtAdsConfig.Builder().build()) // no networks yet
        initWithAdmob(HdtAdsConfig.Builder().deferNetworkInit())
        assertEquals(emptySet<AdNetwork>(), HdtAds.registeredNetworks())

        HdtAds.initAdsNetwork()
        assertEquals(setOf(AdNetwork.ADMOB), HdtAds.registeredNetworks())

        var called = 0
        // A later init still runs its callback exactly once and leaves the network set unchanged.
        initWithAdmob { called++ }
        assertEquals(1, called)
        assertEquals(setOf(AdNetwork.ADMOB), HdtAds.registeredNetworks())
    }

    @Test
    fun interstitialFallsBackToTheNextUnitThenShowsToDismissed() {
        initWithAdmob()
        // The failing unit is placed first, so the waterfall must move on to GOOD_UNIT.
        val manager = HdtAds.interstitial("admob_inter", listOf(BAD_UNIT, GOOD_UNIT))
        val load = InterstitialEvents()
        manager.load(activity, load)
        idle()
        assertEquals(
            listOf("next:$BAD_UNIT:LOADING", "next:$BAD_UNIT:FAILED", "next:$GOOD_UNIT:LOADING", "loaded"),
            load.events
        )

        val show = InterstitialEvents()
        manager.show(activity, show)
        // Runs one task at a time and stops at the dismissal, so the refill that the dismissal
        // starts has not landed before the next show.
        while ("dismissed" !in show.events) shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(listOf("showed", "impression", "paid", "dismissed"), show.events)

        val again = InterstitialEvents() // the pool is empty until the refill started by the dismissal lands
        manager.show(activity, again)
        assertEquals(listOf("failedToShow"), again.events)
        // Lets the refill finish so it does not run into the next test.
        idle()
    }

    @Test
    fun frequencyAndIntervalCapsTurnShowsIntoDismissalsAndPooledAdsExpireAfter55Minutes() {
        initWithAdmob()
        // Only every 2nd show call may show, and at least 60_000 ms must pass between shows.
        val manager = HdtAds.interstitial("admob_caps", listOf(GOOD_UNIT)).setShowFrequency(2).setMinInterval(60_000)
        manager.load(activity)
        idle()
        val shows = List(4) { InterstitialEvents() }
        for (show in shows) {
            manager.show(activity, show)
            idle()
        }
        assertEquals(listOf("dismissed"), shows[0].events) // 1st call: every 2nd call shows
        assertEquals(listOf("showed", "impression", "paid", "dismissed"), shows[1].events)
        assertEquals(listOf("dismissed"), shows[2].events) // 3rd call: frequency again
        assertEquals(listOf("dismissed"), shows[3].events) // 4th call: within the minute since the last show

        // Boundary check: an ad loaded 1 s short of AD_CACHE_TTL_MS ago is still valid, while one
        // loaded exactly that long ago has expired.
        val now = System.currentTimeMillis()
        assertFalse(CachedAd(Unit, loadedAt = now - AD_CACHE_TTL_MS + 1_000).isExpired)
        assertTrue(CachedAd(Unit, loadedAt = now - AD_CACHE_TTL_MS).isExpired)
    }

    @Test
    fun rewardedDeliversTheRewardAndRewardedInterstitialShowsThroughItsOwnFormatAndANextAdLoadedMeanwhileStays() {
        initWithAdmob()
        // Both formats share one placement key and each must still deliver its own reward flow.
        for (manager in listOf(HdtAds.rewarded("admob_rw", listOf(GOOD_UNIT)), HdtAds.rewardedInterstitial("admob_rw", listOf(GOOD_UNIT)))) {
            val events = mutableListOf<String>()
            manager.loadAndShow(activity, object : HdtRewardedListener {
                override fun onRewardedShowed() { events += "showed" }
                override fun onUserEarnedReward(type: String, amount: Int) { events += "reward:$type:$amount" }
                override fun onRewardedDismissed() { events += "dismissed" }
            })
            idle()
            // The reward reaches the listener with type "reward" and amount 1.
            assertEquals(listOf("showed", "reward:reward:1", "dismissed"), events)
        }

        // The next ad, loaded while the current one is on screen, is still there once that one closes.
        val admob = AdmobNetworkAdapter("ca-app-pub-1234567890~1")
        // These ads come straight from the adapter, without a manager. The second load runs while
        // the ad is still on screen, and the ad must still be loaded after the looper drains.
        for (ad in listOf(admob.createRewardedAd(HdtAdUnitConfig(GOOD_UNIT)), admob.createRewardedInterstitialAd(HdtAdUnitConfig(GOOD_UNIT)))) {
            ad.load(activity, null)
            idle()
            ad.show(activity, null)
            ad.load(activity, null)
            idle()
            assertTrue(ad.isLoaded)
        }
    }

    @Test
    fun appOpenShowsOnDemandAndOnReturnToForegroundButNotOverAnotherFullScreenAd() {
        initWithAdmob()
        // Starts the process lifecycle owner, so the app-open manager sees the process go to the
        // background and come back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val events = mutableListOf<String>()
        val listener = object : HdtAppOpenListener {
            override fun onAppOpenShowed() { events += "showed" }
            override fun onAppOpenDismissed() { events += "dismissed" }
        }
        val manager = HdtAds.appOpen("admob_open", listOf(GOOD_UNIT))
        manager.loadAndShow(screen.get(), listener)
        idle()
        assertEquals(listOf("showed", "dismissed"), events) // the dismissal refilled the pool

        // From here on, a return to the foreground shows an app-open ad.
        manager.registerLifecycle(RuntimeEnvironment.getApplication(), listener)
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the process goes to the background
        screen.restart().resume()
        idle()
        assertEquals(listOf("showed", "dismissed", "showed", "dismissed"), events)

        val inter = HdtAds.interstitial("admob_open_inter", listOf(GOOD_UNIT))
        inter.load(screen.get())
        idle()
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        inter.show(screen.get()) // on screen when the app comes back
        screen.restart().resume()
        idle()
        // Still four events: the app-open ad did not show while the interstitial was on screen.
        assertEquals(4, events.size)
        screen.pause().stop().destroy()
        idle()
    }

    @Test
    fun consentWithEeaDebugGeographyIsObtainedAndStartsTheDeferredNetworkInit() {
        initWithAdmob(HdtAdsConfig.Builder().deferNetworkInit())
        // Consent starts out not granted, so the deferred init can only be started by the consent
        // flow.
        HdtAds.isConsentGranted = { false }
        var result: AdmobConsentManager.ConsentResult? = null
        // Debug mode is what this test's name calls EEA debug geography.
        AdmobConsentManager.requestConsent(activity, isDebug = true) { result = it }
        idle()
        assertEquals(AdmobConsentManager.ConsentResult.OBTAINED, result)
        assertTrue(HdtAds.isConsentGranted())
        // Obtaining consent also ran the deferred network init.
        assertEquals(setOf(AdNetwork.ADMOB), HdtAds.registeredNetworks())
    }

    @Test
    fun premiumTurnsEveryAdConfigOff() {
        // Without premium, all five formats allow showing.
        val configs = listOf(
            InterstitialAdConfig("p").canShowAds, RewardedAdConfig("p").canShowAds, AppOpenAdConfig("p").canShowAds,
            BannerAdConfig("p").canShowAds, NativeAdConfig("p").canShowAds,
        )
        assertEquals(List(5) { true }, configs)
        // New configs created after premium is switched on all refuse to show.
        HdtAds.isPremium = { true }
        assertFalse(InterstitialAdConfig("p").canShowAds || RewardedAdConfig("p").canShowAds ||
            AppOpenAdConfig("p").canShowAds || BannerAdConfig("p").canShowAds || NativeAdConfig("p").canShowAds)
    }
}
