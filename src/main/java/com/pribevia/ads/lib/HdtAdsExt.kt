package com.pribevia.ads.lib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.config.AppOpenAdConfig
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.config.RewardedAdConfig
import com.pribevia.ads.iap.HdtBilling
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.manager.InterstitialAdManager
import com.pribevia.ads.manager.RewardedAdManager
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.model.NativeAdParam
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.preload.HdtPreload
import com.pribevia.ads.revenue.RevenueAttribution
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.StateFlow

/**
 * HdtAds SDK — Extension functions.
 *
 * Idiomatic Kotlin wrappers on top of the public API.
 * Config-based helpers replace the manual chain:
 *
 *     hdtAds.interstitial(config.placementKey, config.adUnitIds)
 *         .setMaxCached(config.maxCached)
 *         .setTimeout(config.timeoutMs)
 *         .show(activity, listener)
 */

// ════════════════════════════════════════════════════════════════
// Manager extensions — builder chain
// ════════════════════════════════════════════════════════════════

/** Builder for [InterstitialAdManager] from config. */
private fun HdtAds.interstitial(config: InterstitialAdConfig): InterstitialAdManager =
    interstitial(config.placementKey, config.adUnitIds)
        .setMaxCached(config.maxCached)
        .setTimeout(config.timeoutMs)

/** Builder for [RewardedAdManager] from config. */
private fun HdtAds.rewarded(config: RewardedAdConfig): RewardedAdManager =
    rewarded(config.placementKey, config.adUnitIds)
        .setTimeout(config.timeoutMs)

// ════════════════════════════════════════════════════════════════
// Show helpers — flat API on HdtAds singleton
// ════════════════════════════════════════════════════════════════

/**
 * Show interstitial by placementKey.
 */
fun HdtAds.showInterstitial(
    placementKey: String,
    activity: Activity,
    listener: HdtInterstitialListener? = null,
) {
    // A preloaded ad is shown directly. Otherwise AdLoadingActivity takes over loading and
    // showing, and the listener travels with it.
    if (HdtPreload.hasReady(placementKey)) {
        interstitial(placementKey).show(activity, listener)
    } else {
        AdLoadingActivity.launch(
            activity,
            AdLoadingActivity.PendingConfig(
                placementKey = placementKey,
                adType = AdType.INTERSTITIAL,
                interstitialListener = listener,
            ),
        )
    }
}

/** Show by placementKey + adUnitIds (auto-inject). */
fun HdtAds.showInterstitial(
    placementKey: String,
    adUnitIds: List<String>,
    activity: Activity,
    listener: HdtInterstitialListener? = null,
) {
    // The returned manager is discarded. The call exists so the placement knows its ad units
    // before the key-only overload looks it up.
    interstitial(placementKey, adUnitIds) // register placement with its ad units
    showInterstitial(placementKey, activity, listener)
}

/**
 * Show interstitial by config (uses all builder settings).
 *
 * @param config InterstitialAdConfig
 * @param activity Activity to show ad
 * @param listener Optional callback
 */
fun HdtAds.showInterstitial(
    config: InterstitialAdConfig,
    activity: Activity,
    listener: HdtInterstitialListener? = null,
) {
    // When ads are disabled, dismissal is reported right away so a caller waiting on the listener
    // proceeds as if an ad had closed.
    if (!config.canShowAds) {
        listener?.onInterstitialDismissed()
        return
    }
    // The manager is registered with maxCached and timeout from the config before the key-only
    // path runs, so later lookups by key get these settings.
    interstitial(config) // ensure manager is registered with correct config
    showInterstitial(config.placementKey, activity, listener)
}

/**
 * Show rewarded by placementKey.
 */
fun HdtAds.showRewarded(
    placementKey: String,
    activity: Activity,
    listener: HdtRewardedListener? = null,
) {
    if (HdtPreload.hasReady(placementKey)) {
        rewarded(placementKey).show(activity, listener)
    } else {
        AdLoadingActivity.launch(
            activity,
            AdLoadingActivity.PendingConfig(
                placementKey = placementKey,
                adType = AdType.REWARDED,
                rewardedListener = listener,
            ),
        )
    }
}

/** Show by placementKey + adUnitIds (auto-inject). */
fun HdtAds.showRewarded(
    placementKey: String,
    adUnitIds: List<String>,
    activity: Activity,
    listener: HdtRewardedListener? = null,
) {
    // The manager is registered with the given ad units before the key-only overload looks the
    // placement up.
    rewarded(placementKey, adUnitIds)
    showRewarded(placementKey, activity, listener)
}

/**
 * Show rewarded by config.
 */
fun HdtAds.showRewarded(
    config: RewardedAdConfig,
    activity: Activity,
    listener: HdtRewardedListener? = null,
) {
    if (!config.canShowAds) {
        listener?.onRewardedDismissed()
        return
    }
    // Registering with the config applies its timeout before the key-only show path runs.
    rewarded(config)
    showRewarded(config.placementKey, activity, listener)
}

/**
 * Show app open by config.
 *
 * @param config AppOpenAdConfig
 * @param activity Activity context
 * @param listener Optional callback
 */
fun HdtAds.showAppOpen(
    config: AppOpenAdConfig,
    activity: Activity,
    listener: HdtAppOpenListener? = null,
) {
    if (!config.canShowAds) {
        listener?.onAppOpenDismissed()
        return
    }
    appOpen(config.placementKey, config.adUnitIds).show(activity, listener)
}

// ════════════════════════════════════════════════════════════════
// Splash interstitial — timeout-guarded load + show
// ════════════════════════════════════════════════════════════════

/**
 * Load & show interstitial for splash screen with timeout.
 *
 * @param activity Activity to show ad
 * @param placementKey Placement identifier
 * @param adUnitIds Ad unit IDs for this placement
 * @param timeoutMs Max time to wait for load (default 5000)
 * @param delayMs Delay after load before showing (default 0)
 * @param listener Called on success/fail/timeout/dismiss
 */
fun HdtAds.loadSplashInterstitial(
    activity: Activity,
    placementKey: String,
    adUnitIds: List<String>,
    timeoutMs: Long = 5_000L,
    delayMs: Long = 0L,
    listener: HdtInterstitialListener? = null,
) {
    val manager = interstitial(placementKey, adUnitIds)
    val hasCompleted = AtomicBoolean(false)

    // The timeout, load and failure paths all race for hasCompleted, and only the first one to
    // flip it from false to true acts. A late load after a timeout is therefore ignored, and the
    // listener never sees both a timeout and a load result.
    val timeoutRunnable = MainThreadUtil.postDelayed(timeoutMs) {
        if (hasCompleted.compareAndSet(false, true)) {
            manager.cancel()
            // onTimeout is followed by onInterstitialDismissed, so a caller that only waits for
            // dismissal still moves on when no ad arrived in time.
            listener?.onTimeout(placementKey)
            listener?.onInterstitialDismissed()
        }
    }

    manager.load(
        activity.applicationContext,
        object : HdtInterstitialListener {
            override fun onInterstitialLoaded() {
                // A load that lands after the timeout has already fired does nothing here, so a
                // splash that already moved on is never shown an ad.
                if (!hasCompleted.compareAndSet(false, true)) return
                // The timeout is cancelled as soon as the load wins the race, so it cannot fire
                // during the optional show delay.
                MainThreadUtil.cancel(timeoutRunnable)

                // With delayMs of 0 or less, the ad is shown at once. For example, a delayMs of
                // 500 shows it half a second after the load.
                if (delayMs > 0L) {
                    MainThreadUtil.postDelayed(delayMs) {
                        showOrProceed(activity, manager, listener)
                    }
                } else {
                    showOrProceed(activity, manager, listener)
                }
            }

            override fun onInterstitialFailedToLoad(error: String) {
                // The same rule applies as for a load: a failure after the timeout is dropped, so
                // the listener gets exactly one terminal outcome.
                if (!hasCompleted.compareAndSet(false, true)) return
                MainThreadUtil.cancel(timeoutRunnable)
                listener?.onInterstitialFailedToLoad(error)
                // Failure also ends with onInterstitialDismissed, matching the timeout path, so
                // callers can treat dismissal as the single "continue" signal.
                listener?.onInterstitialDismissed()
            }

            // Waterfall progress is forwarded without checking hasCompleted, so these updates can
            // still arrive after a timeout.
            override fun onWaterfallNext(progress: WaterfallProgress) {
                listener?.onWaterfallNext(progress)
            }
        },
    )
}

// ════════════════════════════════════════════════════════════════
// SDK setup — one-call init from HdtAdsConfig
// ════════════════════════════════════════════════════════════════

/**
 * One-call setup: register premium check, install revenue attribution,
 * init SDK, preload, configure placements, warm-up.
 *
 * Eliminates boilerplate from Application.onCreate():
 *   1. HdtAds.isPremium = { ... }
 *   2. RevenueAttribution.install(app)
 *   3. HdtAds.init(app, config) { ... }
 *   4. HdtPreload.configure(...)
 *   5. HdtPreload.warmUpAll()
 *
 * Premium check is auto-wired to [HdtBilling.isPurchased].
 *
 * Usage:
 *   HdtAds.setup(this, MyAdsConfig.BUILDER.build())
 *
 * @param app Application instance
 * @param config Built [HdtAdsConfig]
 */
fun HdtAds.setup(
    app: Application,
    config: HdtAdsConfig,
) {
    // ── 1. Premium check ─────────────────────────────────────
    HdtAds.isPremium = { HdtBilling.isPurchased }

    // ── 2. Revenue attribution ───────────────────────────────
    RevenueAttribution.install(app)

    // ── 3. Init SDK ──────────────────────────────────────────
    HdtAds.init(app, config) {
        // ── 4. Configure preload ─────────────────────────────
        val preloadablePlacements =
            config.placements.filter {
                // Only these full-screen types go through HdtPreload. Banner and native placements
                // are registered further down instead.
                it.adType == AdType.INTERSTITIAL ||
                    it.adType == AdType.REWARDED ||
                    it.adType == AdType.REWARDED_INTERSTITIAL ||
                    it.adType == AdType.APP_OPEN
            }
        // Warm-up runs once, after every preloadable placement has been configured, and is skipped
        // entirely when there are none.
        if (preloadablePlacements.isNotEmpty()) {
            preloadablePlacements.forEach { placement ->
                HdtPreload.configure(
                    placementKey = placement.placementKey,
                    adType = placement.adType,
                    adUnitIds = placement.adUnitIds,
                    config = placement.preloadConfig,
                )
            }
            HdtPreload.warmUpAll(app)
        }

        // ── 5. AppOpen lifecycle registration ────────────────
        // Registers the lifecycle for AppOpen placements with registerLifecycle = true.
        config.placements
            .filter { it.adType == AdType.APP_OPEN && it.registerLifecycle }
            .forEach { placement ->
                HdtAds.appOpen(placement.placementKey, placement.adUnitIds)
                    .registerLifecycle(app)
            }

        // ── 6. Pre-register managers for Banner & Native ─────
        config.placements
            .filter { it.adType == AdType.BANNER }
            .forEach { placement ->
                HdtAds.banner(placement.placementKey, placement.adUnitIds)
            }
        // Banner and native managers are only created here, not loaded. Later key-only lookups
        // such as banner(key) or native(key) rely on this registration.
        config.placements
            .filter { it.adType == AdType.NATIVE }
            .forEach { placement ->
                HdtAds.native(placement.placementKey, placement.adUnitIds)
            }
    }
}

// ════════════════════════════════════════════════════════════════
// Banner extensions
// ════════════════════════════════════════════════════════════════

/**
 * Load and show a banner ad in the given container view.
 *
 * Handles the full lifecycle:
 * - Creates/reuses the banner manager
 * - Loads the ad with the specified size
 * - Auto-cleans up when the lifecycle owner is destroyed
 *
 * Usage:
 *   hdtAds.showBanner(binding.bannerContainer, config, this)
 *
 * @param container The ViewGroup to inject the AdView into
 * @param config BannerAdConfig of the placement
 * @param context Context for ad loading
 * @param listener Optional callback for banner events
 * @param lifecycleOwner If provided, destroy is auto-called on lifecycle onDestroy
 */
fun HdtAds.showBanner(
    container: ViewGroup,
    config: BannerAdConfig,
    context: Context,
    listener: HdtBannerListener? = null,
    lifecycleOwner: LifecycleOwner? = null,
) {
    // When ads are disabled nothing is loaded, the container is left untouched, and no lifecycle
    // observer is added.
    if (!config.canShowAds) return

    val manager = banner(config.placementKey, config.adUnitIds)

    manager.load(
        context,
        container,
        BannerConfig(
            collapsible = config.collapsibleGravity,
            size = config.adSize,
        ),
        listener,
    )

    // Auto-cleanup on lifecycle owner destroy
    lifecycleOwner?.lifecycle?.let { lifecycle ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The manager is fetched by key alone, which works because it was registered with its
            // ad units above.
            override fun onDestroy(owner: LifecycleOwner) {
                // This is tied to the owner's destroy event, so the banner is torn down together
                // with the screen that hosts it.
                banner(config.placementKey).destroy()
            }
        })
    }
}

// ════════════════════════════════════════════════════════════════
// Native extensions
// ════════════════════════════════════════════════════════════════

/**
 * Request native ads; state can be observed via [getNativeState].
 *
 * Use [HdtAds.native] (placementKey).stateFlow in your Activity to observe state.
 *
 * Note: This extension only triggers the load. Use `collectAsStateWithLifecycle()`
 * or `collectAsState()` in your Compose UI to observe loading/success/failure.
 *
 * @param config NativeAdConfig of the placement
 * @param context Context for ad loading
 * @param param Load config
 * @param lifecycleOwner If provided, invalidateCache on destroy
 */
fun HdtAds.requestNativeAds(
    config: NativeAdConfig,
    context: Context,
    param: NativeAdParam = NativeAdParam.Request(),
    lifecycleOwner: LifecycleOwner? = null,
) {
    if (!config.canShowAds) return

    native(config.placementKey, config.adUnitIds).requestAds(context, param)

    // Auto-cleanup on lifecycle owner destroy
    lifecycleOwner?.lifecycle?.let { lifecycle ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // On destroy only the cached native ads are invalidated. State observers obtained
                // from getNativeState keep the same placement.
                native(config.placementKey).invalidateCache()
            }
        })
    }
}

/**
 * Get the native ad state flow for Compose or Activity observation.
 *
 * @param placementKey The placement key registered in native()
 * @return StateFlow<AdNativeState>
 */
fun HdtAds.getNativeState(placementKey: String): StateFlow<AdNativeState> {
    // This looks up the manager by key only, so the placement must already be registered, either
    // by setup or by requestNativeAds.
    return native(placementKey).stateFlow
}

// ════════════════════════════════════════════════════════════════
// Interstitial / Rewarded with loading Activity
// ════════════════════════════════════════════════════════════════

/**
 * Ensure interstitial is ready, then show.
 * If not ready, opens [AdLoadingActivity] to load + show with timeout handling.
 *
 * Unlike bare [showInterstitial], this handles the case when no ad is cached.
 *
 * Usage:
 *   hdtAds.showInterstitialWithLoading(this, config) {
 *       proceedToNextScreen()
 *   }
 *
 * @param activity Current activity
 * @param config InterstitialAdConfig
 * @param timeoutMs Load timeout in ms
 * @param onComplete Called when ad is dismissed or fails (always fires)
 */
fun HdtAds.showInterstitialWithLoading(
    activity: Activity,
    config: InterstitialAdConfig,
    timeoutMs: Long = 5_000L,
    onComplete: () -> Unit,
) {
    // When ads are disabled for this config, onComplete runs at once so the caller's next step is
    // never blocked.
    if (!config.canShowAds) {
        onComplete()
        return
    }
    val hasCompleted = AtomicBoolean(false)
    // Dismissal, load failure, show failure and timeout all map to onComplete, and the shared flag
    // ensures it runs only once. This matters because the splash-style paths report a failure and
    // then a dismissal.
    val wrappedListener = object : HdtInterstitialListener {
        override fun onInterstitialDismissed() = hasCompleted.complete(onComplete)
        override fun onInterstitialFailedToLoad(error: String) = hasCompleted.complete(onComplete)
        override fun onInterstitialFailedToShow(error: String) = hasCompleted.complete(onComplete)
        override fun onTimeout(placementKey: String) = hasCompleted.complete(onComplete)
    }

    if (HdtPreload.hasReady(config.placementKey)) {
        interstitial(config).show(activity, wrappedListener)
    } else {
        // Register manager so AdLoadingActivity can consume from it
        interstitial(config)
        AdLoadingActivity.launch(
            activity,
            AdLoadingActivity.PendingConfig(
                placementKey = config.placementKey,
                adType = AdType.INTERSTITIAL,
                timeoutMs = timeoutMs,
                interstitialListener = wrappedListener,
            ),
        )
    }
}

/**
 * Ensure rewarded is ready, then show.
 * If not ready, opens [AdLoadingActivity] to load + show with timeout handling.
 *
 * @param activity Current activity
 * @param config RewardedAdConfig
 * @param timeoutMs Load timeout in ms
 * @param onRewardEarned Called when user earns reward
 * @param onComplete Called when ad is dismissed or fails (always fires)
 */
fun HdtAds.showRewardedWithLoading(
    activity: Activity,
    config: RewardedAdConfig,
    timeoutMs: Long = 5_000L,
    onRewardEarned: (type: String, amount: Int) -> Unit = { _, _ -> },
    onComplete: () -> Unit,
) {
    if (!config.canShowAds) {
        onComplete()
        return
    }
    val hasCompleted = AtomicBoolean(false)
    val wrappedListener = object : HdtRewardedListener {
        // Reward delivery is not tied to hasCompleted, so it fires independently of, and possibly
        // alongside, onComplete.
        override fun onUserEarnedReward(type: String, amount: Int) = onRewardEarned(type, amount)
        override fun onRewardedDismissed() = hasCompleted.complete(onComplete)
        override fun onRewardedFailedToLoad(error: String) = hasCompleted.complete(onComplete)
        override fun onRewardedFailedToShow(error: String) = hasCompleted.complete(onComplete)
        override fun onTimeout(placementKey: String) = hasCompleted.complete(onComplete)
    }

    if (HdtPreload.hasReady(config.placementKey)) {
        rewarded(config).show(activity, wrappedListener)
    } else {
        // Register manager so AdLoadingActivity can consume from it
        rewarded(config)
        AdLoadingActivity.launch(
            activity,
            AdLoadingActivity.PendingConfig(
                placementKey = config.placementKey,
                adType = AdType.REWARDED,
                timeoutMs = timeoutMs,
                rewardedListener = wrappedListener,
            ),
        )
    }
}

// ── Private helpers ──────────────────────────────────────────────

private fun showOrProceed(
    activity: Activity,
    manager: InterstitialAdManager,
    listener: HdtInterstitialListener?,
) {
    // If the activity is finishing by the time the ad is ready, nothing is shown. Dismissal is
    // still reported so the caller's flow continues.
    if (!activity.isFinishing) {
        manager.show(activity, listener, false)
    } else {
        listener?.onInterstitialDismissed()
    }
}

/**
 * The action runs at most once, even when several terminal callbacks fire for the same ad.
 */
private fun AtomicBoolean.complete(action: () -> Unit) {
    if (compareAndSet(false, true)) action()
}
