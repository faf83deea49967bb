/*
 * Tests the lib package's app-level entry points end to end under Robolectric with the AdMob test
 * setup. The areas covered are one-call setup with auto-registered networks and reporters, the
 * AdLoadingActivity flow, flat show calls, the banner and native helpers, and the RecyclerView
 * native adapter. Top-level helpers build screens, mark a device as online, create the loading
 * screen a host has started, and reset billing to a chosen premium state. Seen collects the
 * callbacks of all three full-screen formats in one list. StalledNetwork accepts loads but never
 * calls back, for the deadline cases. tearDown resets the global HdtAds.isPremium after each test.
 */
package com.pribevia.ads.lib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayTestStore
import com.appsflyer.AppsFlyerLib
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.adapter.AdNetworkAdapter
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.config.AppOpenAdConfig
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.config.RewardedAdConfig
import com.pribevia.ads.contract.HdtInterstitialAdContract
import com.pribevia.ads.contract.HdtRewardedAdContract
import com.pribevia.ads.helper.banner.params.BannerAdParam
import com.pribevia.ads.iap.HdtBilling
import com.pribevia.ads.iap.PurchaseItem
import com.pribevia.ads.iap.PurchaseType
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.NativeAdParam
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.preload.HdtPreload
import com.pribevia.ads.render.HdtNativeAdRenderer
import com.pribevia.ads.revenue.RevenueReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * A single-unit waterfall, shared by the flat-call and helper tests.
 */
private val UNITS = listOf(GOOD_UNIT)

/** A screen of the app, with [layout] as its content when given. */
private fun screen(layout: Int = 0): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { if (layout != 0) it.setContentView(layout) }

/** The banner helper asks only when the device is online. */
private fun online(activity: Activity) {
    val cm = activity.getSystemService(ConnectivityManager::class.java)
    // Only the internet capability is added, on an otherwise empty capability set for the active
    // network.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
        .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/** The loading screen [host] has just started, created as Android would. */
private fun loadingScreen(host: Activity): AdLoadingActivity {
    // nextStartedActivity takes the next start intent recorded for the host, and it must name
    // AdLoadingActivity. Building the activity from that intent runs its create and resume, and
    // with them its ad flow.
    val intent = shadowOf(host).nextStartedActivity
    assertEquals(AdLoadingActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(AdLoadingActivity::class.java, intent).setup().get()
}

/** The billing layer's view after a refresh: the app's one product [owned] or not. */
private fun premium(owned: Boolean) {
    // Same reset order as the billing test's start helper, with one non-consumable product whose
    // ownership decides premium.
    PlayTestStore.reset()
    (HdtBilling.getOwnedInApp() as MutableList).clear(); (HdtBilling.getOwnedSubs() as MutableList).clear()
    HdtBilling.init(RuntimeEnvironment.getApplication(), listOf(PurchaseItem("lib_pro", PurchaseType.INAPP)))
    idle()
    // Ownership is set after init and before the refresh, so that updatePurchaseStatus picks it
    // up.
    if (owned) PlayTestStore.own("lib_pro", BillingClient.ProductType.INAPP)
    HdtBilling.updatePurchaseStatus()
    idle()
}

/** Records what a caller of the flat show calls sees, whatever the format. */
private class Seen : HdtInterstitialListener, HdtRewardedListener, HdtAppOpenListener {
    /**
     * All three formats log the same words, so one expected list can be compared across
     * interstitial, rewarded and app open.
     */
    val events = mutableListOf<String>()
    override fun onInterstitialShowed() { events += "showed" }
    override fun onInterstitialFailedToShow(error: String) { events += "failed" }
    override fun onInterstitialDismissed() { events += "dismissed" }
    override fun onRewardedShowed() { events += "showed" }
    override fun onUserEarnedReward(type: String, amount: Int) { events += "reward" }
    override fun onRewardedFailedToShow(error: String) { events += "failed" }
    override fun onRewardedDismissed() { events += "dismissed" }
    override fun onAppOpenShowed() { events += "showed" }
    override fun onAppOpenFailedToShow(error: String) { events += "failed" }
    override fun onAppOpenDismissed() { events += "dismissed" }
    // Members the three listeners share.
    override fun onAdRequest(placementKey: String) {}
    override fun onWaterfallNext(progress: WaterfallProgress) {}
    override fun onWaterfallExhausted() {}
    override fun onPaidEvent(data: AdRevenueData) {}
    /**
     * Timeout is the only shared callback that is logged, so a deadline shows up in the events
     * list.
     */
    override fun onTimeout(placementKey: String) { events += "timeout" }
    override fun onDuplicateShowPrevented() {}
    override fun onAdExpired(placementKey: String) {}
}

/** A network that takes every full-screen load and never answers it. */
private object StalledNetwork : AdNetworkAdapter {
    /**
     * Registers under ADMOB. load and show do nothing and isLoaded stays false, so no callback
     * ever reaches a listener.
     */
    override val network = AdNetwork.ADMOB
    override fun initialize(app: Application, config: HdtAdsConfig) {}
    override fun createInterstitialAd(config: HdtAdUnitConfig) = object : HdtInterstitialAdContract {
        override val isLoaded = false
        override fun load(context: Context, listener: HdtInterstitialListener?) {}
        override fun show(activity: Activity, listener: HdtInterstitialListener?) {}
    }
    override fun createRewardedAd(config: HdtAdUnitConfig) = object : HdtRewardedAdContract {
        override val isLoaded = false
        override fun load(context: Context, listener: HdtRewardedListener?) {}
        override fun show(activity: Activity, listener: HdtRewardedListener?) {}
    }
    /**
     * Banner and native are not offered by this network.
     */
    override fun createBannerAd(config: HdtAdUnitConfig) = null
    override fun createNativeAd(config: HdtAdUnitConfig) = null
}

@RunWith(RobolectricTestRunner::class)
class HdtAdsLibTest {

    /**
     * isPremium is process-wide, so a test that turns it on would otherwise leave ads off for the
     * tests that follow.
     */
    @After
    fun tearDown() { HdtAds.isPremium = { false } }

    @Test
    fun lib_setupRegistersNetworksAndReportersPreloadsAutoShowsAppOpenAndFollowsBilling() {
        val app = RuntimeEnvironment.getApplication()
        // Starts ProcessLifecycleOwner, so that the process's background and foreground changes
        // are tracked.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val home = Robolectric.buildActivity(Activity::class.java).setup()
        // The only activity is paused and stopped before setup. The one-second idle lets the
        // process lifecycle's delayed stop be dispatched.
        home.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the app is in the background
        // App open gets its own unit string, so that its revenue entries can be told apart in the
        // sinks below.
        val openUnit = "ca-app-pub-1234567890/9009"
        val paid = mutableListOf<AdType>()
        // Firebase, AppsFlyer and Adjust each keep a log of what they received. The before list
        // records their sizes, so only this test's entries are counted.
        val sinks = listOf(FirebaseAnalytics.getInstance(app).loggedEvents, AppsFlyerLib.getInstance().loggedAdRevenues, Adjust.getTrackedAdRevenues())
        val before = sinks.map { it.size }
        // The reporters connect once per process: the same keys and tokens as their own tests.
        HdtAds.setup(app, HdtAdsConfig.Builder()
            .autoRegisterAll(appsFlyerDevKey = "af_dev_key", adjustAppToken = "adj_app", adjustAdImpressionEventToken = "adj_imp",
                adjustImpressionValueEventToken = "adj_value", adjustPurchaseEventToken = "adj_buy", debug = true)
            .revenueReporter(object : RevenueReporter { override fun onRevenue(data: AdRevenueData) { paid += data.adType } })
            .interstitial("lib_setup_inter", arrayOf(GOOD_UNIT))
            .rewarded("lib_setup_reward", GOOD_UNIT)
            .appOpen("lib_setup_open", arrayOf(openUnit))
            .banner("lib_setup_banner", GOOD_UNIT)
            .native_("lib_setup_native", GOOD_UNIT)
            .build())
        // autoRegisterAll is expected to register AdMob and Audience Network and nothing else.
        assertEquals(setOf(AdNetwork.ADMOB, AdNetwork.FACEBOOK), HdtAds.registeredNetworks())
        idle()
        // Once setup's loads finish, all three full-screen placements are held ready in
        // HdtPreload.
        assertTrue(listOf("lib_setup_inter", "lib_setup_reward", "lib_setup_open").all(HdtPreload::hasReady))

        // Bringing home back to the foreground is what shows the app-open ad.
        home.restart().resume()
        idle()
        assertEquals(listOf(AdType.APP_OPEN), paid) // shown on return, and paid
        // Each of the three sinks received exactly one entry naming the app-open unit.
        assertEquals(listOf(1, 1, 1), sinks.indices.map { i -> sinks[i].drop(before[i]).count { openUnit in it } })

        val banner = HdtAds.banner("lib_setup_banner") // by key alone, as the helpers look them up
        val native = HdtAds.native("lib_setup_native")
        banner.preload(app)
        native.preload(app)
        idle()
        // preload leaves one cached ad in both the banner and the native placement.
        assertEquals(listOf(1, 1), listOf(banner.cachedCount, native.cachedCount))

        // canShowAds is read when a config is built, so each new config reflects the premium state
        // set just before it. When lib_pro is owned, both formats report false.
        premium(false)
        assertTrue(InterstitialAdConfig("lib_setup_inter").canShowAds)
        premium(true)
        assertFalse(InterstitialAdConfig("lib_setup_inter").canShowAds || BannerAdConfig("lib_setup_banner").canShowAds)
        // Ends non-premium, so that billing state does not turn ads off for later tests.
        premium(false)

        // Unregisters the app-open lifecycle hook before the activity is destroyed and the looper
        // advanced, so the hook does not fire in later tests.
        HdtAds.appOpen("lib_setup_open").unregisterLifecycle()
        home.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun lib_loadingScreenShowsTheAdAndFinishesOrEndsAtItsDeadlineAndTellsTheCallerOnce() {
        initWithAdmob()
        val host = screen()
        var done = 0
        // done counts calls of the completion lambda, and each flow must add exactly one.
        HdtAds.showInterstitialWithLoading(host, InterstitialAdConfig("lib_wait_inter").setListId(UNITS)) { done++ }
        val inter = loadingScreen(host)
        // The loading screen shows the progress bar from its layout.
        assertNotNull(inter.findViewById<ProgressBar>(R.id.progressBar))
        assertTrue(inter.isFinishing) // creating it ran the looper: the ad loaded, showed and closed
        assertEquals(1, done)

        var reward = ""
        HdtAds.showRewardedWithLoading(host, RewardedAdConfig("lib_wait_reward").setListId(UNITS), onRewardEarned = { type, amount -> reward = "$type:$amount" }) { done++ }
        val rewarded = loadingScreen(host)
        assertTrue(rewarded.isFinishing)
        // The reward callback receives a type and an amount, expected here as reward and 1.
        assertEquals("reward:1", reward)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // past both deadlines
        // Passing both deadlines calls nothing again: 2 means each flow reported exactly once.
        assertEquals(2, done)

        // The placement's own load is still running: the screen waits for it and closes with its no-fill.
        val app = RuntimeEnvironment.getApplication()
        // These configs carry no unit list, so the screens rely on the BAD_UNIT loads started
        // here. The 3_000 passed below is the deadline in milliseconds.
        HdtAds.interstitial("lib_wait_inter_none", listOf(BAD_UNIT)).load(app)
        HdtAds.showInterstitialWithLoading(host, InterstitialAdConfig("lib_wait_inter_none"), 3_000) { done++ }
        val interNone = loadingScreen(host)
        HdtAds.rewarded("lib_wait_reward_none", listOf(BAD_UNIT)).load(app)
        HdtAds.showRewardedWithLoading(host, RewardedAdConfig("lib_wait_reward_none"), 3_000) { done++ }
        val rewardNone = loadingScreen(host)
        idle()
        assertTrue(interNone.isFinishing && rewardNone.isFinishing)
        // Both no-fill screens close after one idle, well before their deadline, and report once
        // each, which brings done to 4.
        assertEquals(4, done)

        // A network that does not answer in time: only the deadline ends the screen.
        HdtAds.init(app, HdtAdsConfig.Builder().addNetworkAdapter(StalledNetwork).build())
        HdtAds.showInterstitialWithLoading(host, InterstitialAdConfig("lib_wait_inter_slow").setListId(UNITS), 3_000) { done++ }
        val interSlow = loadingScreen(host)
        HdtAds.showRewardedWithLoading(host, RewardedAdConfig("lib_wait_reward_slow").setListId(UNITS), 3_000) { done++ }
        val rewardSlow = loadingScreen(host)
        idle()
        // Draining the looper is not enough here, because the loads never answer.
        assertFalse(interSlow.isFinishing || rewardSlow.isFinishing)
        // Advancing three seconds reaches the 3_000 deadline of both screens. They then finish and
        // report, making 6 calls in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(interSlow.isFinishing && rewardSlow.isFinishing)
        assertEquals(6, done)
    }

    @Test
    fun lib_flatShowCallsShowReadyAdsAtOnceLoadTheOthersAndLetTheCallerGoOnWhenAdsAreOff() {
        initWithAdmob()
        val app = RuntimeEnvironment.getApplication()
        val host = screen()
        // Both placements are configured and warmed in HdtPreload, and app open is preloaded, so
        // all three are ready before the flat calls.
        HdtPreload.configure("lib_flat_inter", AdType.INTERSTITIAL, UNITS).configure("lib_flat_reward", AdType.REWARDED, UNITS)
        HdtPreload.warmUp("lib_flat_inter", app)
        HdtPreload.warmUp("lib_flat_reward", app)
        HdtAds.appOpen("lib_flat_open", UNITS).preload(app)
        idle()
        // Each entry runs one flat show with a fresh Seen and drains the looper. The result is
        // that call's event list.
        val ready = listOf<(Seen) -> Unit>(
            { HdtAds.showInterstitial(InterstitialAdConfig("lib_flat_inter").setListId(UNITS), host, it) },
            { HdtAds.showRewarded(RewardedAdConfig("lib_flat_reward").setListId(UNITS), host, it) },
            { HdtAds.showAppOpen(AppOpenAdConfig("lib_flat_open").setListId(UNITS), host, it) },
        ).map { show -> Seen().also { show(it); idle() }.events }
        assertNull(shadowOf(host).nextStartedActivity) // no loading screen for a ready ad
        // Rewarded adds reward between showed and dismissed. The other two formats only show and
        // dismiss.
        assertEquals(listOf(listOf("showed", "dismissed"), listOf("showed", "reward", "dismissed"), listOf("showed", "dismissed")), ready)

        // The cold keys have no ready ad. The interstitial and rewarded calls start a loading
        // screen, which loadingScreen then creates so the flow can run. The assertion at the end
        // shows the splash call starts none.
        val cold = listOf<(Seen) -> Unit>(
            { HdtAds.showInterstitial("lib_flat_inter_cold", UNITS, host, it); loadingScreen(host) },
            { HdtAds.showRewarded("lib_flat_reward_cold", UNITS, host, it); loadingScreen(host) },
            { HdtAds.loadSplashInterstitial(host, "lib_flat_splash", UNITS, listener = it) },
        ).map { show -> Seen().also { show(it); idle() }.events }
        assertEquals(listOf(listOf("showed", "dismissed"), listOf("showed", "reward", "dismissed"), listOf("showed", "dismissed")), cold)

        val off = listOf(Seen(), Seen(), Seen())
        // With canShowAds = false, each call reports dismissed right away and shows nothing.
        HdtAds.showInterstitial(InterstitialAdConfig("lib_flat_inter", canShowAds = false), host, off[0])
        HdtAds.showRewarded(RewardedAdConfig("lib_flat_reward", canShowAds = false), host, off[1])
        HdtAds.showAppOpen(AppOpenAdConfig("lib_flat_open", canShowAds = false), host, off[2])
        assertEquals(List(3) { listOf("dismissed") }, off.map { it.events }) // at once
        idle()
        // Draining the looper adds no event, and no loading screen was started.
        assertEquals(List(3) { listOf("dismissed") }, off.map { it.events })
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun lib_bannerHelpersPutTheBannerInTheirContainerAndHideTheShimmer() {
        initWithAdmob()
        val plain = screen()
        // A bare FrameLayout becomes the plain screen's content and is given to showBanner
        // directly.
        val box = FrameLayout(plain).also(plain::setContentView)
        HdtAds.showBanner(box, BannerAdConfig("lib_banner_show").setListId(UNITS), plain, lifecycleOwner = plain)
        val common = screen(R.layout.layout_banner_common)
        // The common layout is loaded with its ll_ads view. The test then expects the banner
        // inside that layout's banner_container, with the shimmer hidden.
        HdtAds.loadBannerCommon(common, common.findViewById(R.id.ll_ads), BannerAdConfig("lib_banner_common").setListId(UNITS), common)
        val helped = screen(R.layout.layout_banner_common)
        // Must come before requestAds on this screen.
        online(helped)
        helped.bannerAd("lib_banner_helper", R.id.banner_container, R.id.fl_shimmer, UNITS).requestAds(BannerAdParam.Request())
        idle()

        // After one idle, each banner is looked up by key, and its current AdView must sit in the
        // expected container.
        assertSame(box, HdtAds.banner("lib_banner_show").getCurrentAdView()!!.parent)
        for ((host, key) in listOf(common to "lib_banner_common", helped to "lib_banner_helper")) {
            assertSame(host.findViewById<View>(R.id.banner_container), HdtAds.banner(key).getCurrentAdView()!!.parent)
            assertEquals(View.GONE, host.findViewById<View>(R.id.fl_shimmer).visibility)
        }
    }

    @Test
    fun lib_nativeHelpersRenderTheAdInTheirContainerAndHideTheShimmerAndClearItOnResumeOnceAdsAreOff() {
        initWithAdmob()
        val plain = screen()
        // requestNativeAds is given no container, so its result is checked through getNativeState.
        HdtAds.requestNativeAds(NativeAdConfig("lib_native_req").setListId(UNITS), plain, lifecycleOwner = plain)
        val common = screen(R.layout.layout_native_common)
        // The render lambda receives the loaded ad and its container, and renders with the default
        // layout.
        HdtAds.loadNativeCommon(common, common.findViewById(R.id.ll_native_ads), NativeAdConfig("lib_native_common").setListId(UNITS), common) { ad, box ->
            HdtNativeAdRenderer.render(box, ad)
        }
        val helped = screen(R.layout.layout_native_common)
        helped.nativeAd("lib_native_helper", R.id.native_container, 0, R.id.fl_shimmer, UNITS).requestAds(NativeAdParam.Request())
        idle()

        assertTrue(HdtAds.getNativeState("lib_native_req").value is AdNativeState.Loaded)
        for (host in listOf(common, helped)) {
            val box = host.findViewById<ViewGroup>(R.id.native_container)
            // Each container is visible and holds the rendered NativeAdView as its first child,
            // and the shimmer is gone.
            assertTrue(box.visibility == View.VISIBLE && box.getChildAt(0) is NativeAdView)
            assertEquals(View.GONE, host.findViewById<View>(R.id.fl_shimmer).visibility)
        }

        // Ads turned off while the screen was away: on its return a load still in flight is not
        // shown, and an ad rendered from the cache is taken down.
        for (fromCache in listOf(false, true)) {
            // Each pass starts with ads on. The first pass requests a fresh ad, while the second
            // uses requestAdsIfNeeded, which is served at once from the ad cached by the first.
            HdtAds.isPremium = { false }
            val away = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            away.get().setContentView(R.layout.layout_native_common)
            val helper = away.get().nativeAd("lib_native_away", R.id.native_container, 0, R.id.fl_shimmer, UNITS)
            if (fromCache) helper.requestAdsIfNeeded() else helper.requestAds(NativeAdParam.Request())
            assertEquals(fromCache, helper.adNativeState.value is AdNativeState.Loaded) // the first one's ad, cached
            // Premium turns on while the screen is only paused, and the screen then resumes.
            HdtAds.isPremium = { true }
            away.pause().resume()
            idle()
            // In both passes, the resume returns the helper to Idle and empties its container.
            assertEquals(AdNativeState.Idle, helper.adNativeState.value)
            assertEquals(0, away.get().findViewById<ViewGroup>(R.id.native_container).childCount)
        }
    }

    @Test
    fun lib_recyclerAdapterPutsARenderedAdAtEachConfiguredRowAndKeepsTheContentInOrder() {
        initWithAdmob()
        val host = screen()
        // count is a var so the content can shrink later, while both adapters still read it.
        var count = 5
        val items = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = "item $position" }
        }
        // Ads take combined position 1 and then every third position: 1, 4 and 7 with five items,
        // which gives 5 + 3 = 8 rows.
        val adapter = HdtNativeAdapter(NativeAdConfig("lib_list").setListId(UNITS), items, R.layout.layout_native_common, firstAdPosition = 1, repeatInterval = 3)
        // Preloading before the list is attached gives the ad rows a ready ad when they bind.
        adapter.preload()
        idle()
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        list.adapter = adapter
        host.setContentView(list)
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // An exact height of 100_000 px lets every row be laid out, so
        // findViewHolderForAdapterPosition finds each one.
        list.measure(exactly(1_000), exactly(100_000))
        list.layout(0, 0, 1_000, 100_000)

        val rows = (0 until adapter.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            // Content rows are TextViews. An ad row counts only if its container holds a
            // NativeAdView and the shimmer is gone.
            if (row is TextView) row.text.toString()
            else if (row.findViewById<ViewGroup>(R.id.native_container).getChildAt(0) is NativeAdView &&
                row.findViewById<View>(R.id.fl_shimmer).visibility == View.GONE) "ad"
            else "no ad"
        }
        assertEquals(listOf("item 0", "ad", "item 1", "item 2", "ad", "item 3", "item 4", "ad"), rows)

        // The content shrinks while the list scrolls: the ad rows follow at once.
        list.smoothScrollBy(0, 50)
        // Confirms that the list is still mid-scroll when the content changes.
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, list.scrollState)
        count = 4
        items.notifyItemRemoved(4)
        // With four items only the ads at 1 and 4 remain, so 4 + 2 = 6, and the adapter reports
        // this at once, during the scroll.
        assertEquals(6, adapter.itemCount) // ads at 1 and 4 only
    }
}
