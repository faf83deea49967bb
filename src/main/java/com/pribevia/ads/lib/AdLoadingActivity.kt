/*
 * Hosts a full-screen wait while an interstitial or rewarded ad is fetched and shown. The caller's
 * settings travel through a single static slot that launch fills and onCreate consumes once.
 * onCreate then starts a timeout coroutine and a loadAndShow call, whose listener relays every
 * event to the caller's listener. Show, dismiss and failure events cancel the timeout. Dismiss,
 * failure or timeout end the session through complete, which finishes the activity at most once.
 */
package com.pribevia.ads.lib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.pribevia.ads.HdtAds
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.WaterfallProgress
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Full-screen loading activity shown while interstitial/rewarded ads are fetched.
 *
 * Launch it with [AdLoadingActivity.launch]:
 * ```kotlin
 * AdLoadingActivity.launch(
 *     from = this,
 *     config = AdLoadingActivity.PendingConfig(
 *         placementKey = "my_interstitial",
 *         adType = AdType.INTERSTITIAL,
 *         timeoutMs = 5_000L,
 *         interstitialListener = object : HdtInterstitialListener { ... }
 *     )
 * )
 * ```
 */
class AdLoadingActivity : AppCompatActivity() {

    /**
     * Configuration for a single loading session.
     *
     * @param placementKey waterfall placement key
     * @param adType       [AdType.INTERSTITIAL] or [AdType.REWARDED]
     * @param timeoutMs    hard deadline before the activity auto-dismisses (default 5 s)
     */
    data class PendingConfig(
        val placementKey: String,
        val adType: AdType,
        val timeoutMs: Long = 5_000L,
        val interstitialListener: HdtInterstitialListener? = null,
        val rewardedListener: HdtRewardedListener? = null,
    )

    // ── Launch helper ─────────────────────────────────────────────────────

    companion object {
        /**
         * Holds one pending session only, so a second launch before onCreate runs replaces the
         * first config and its listeners.
         */
        @Volatile
        internal var pendingConfig: PendingConfig? = null

        /**
         * Starts [AdLoadingActivity] and immediately begins fetching the ad.
         *
         * @param from   calling [Activity]
         * @param config load parameters and callbacks
         */
        internal fun launch(from: Activity, config: PendingConfig) {
            // Must be stored before startActivity so the config is already in place when the new
            // activity's onCreate reads it.
            pendingConfig = config
            from.startActivity(Intent(from, AdLoadingActivity::class.java))
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────
    private var done = false
    /**
     * Cancelled by show, dismiss and failure callbacks, so the auto-dismiss cannot fire once the
     * ad is on screen or already settled.
     */
    internal var timeoutJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_loading)

        // Suppress back button while loading
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { /* no-op */ }
        })

        // Reading and then clearing the slot means a recreated instance, such as after a
        // configuration change, finds null and finishes rather than loading again with stale
        // callbacks.
        val config = pendingConfig
        pendingConfig = null

        // With no config there is nothing to load and no listener to notify, so the activity just
        // closes.
        if (config == null) {
            finish()
            return
        }

        // Guard: auto-dismiss if SDK takes too long (timeoutMs is a hard ceiling)
        timeoutJob = lifecycleScope.launch {
            // Runs in lifecycleScope, so destroying the activity cancels the wait. With the
            // default of 5000 ms, the ad is cancelled 5 seconds after onCreate unless a show,
            // dismiss or failure callback cancelled this job first.
            delay(config.timeoutMs)
            when (config.adType) {
                AdType.INTERSTITIAL -> HdtAds.interstitial(config.placementKey).cancel()
                AdType.REWARDED     -> HdtAds.rewarded(config.placementKey).cancel()
                else -> Unit
            }
            // Both listeners are tried, so whichever one the config carries gets the timeout.
            config.interstitialListener?.onTimeout(config.placementKey)
            config.rewardedListener?.onTimeout(config.placementKey)
            complete()
        }

        // For any other ad type the activity finishes at once. The pending timeout job then ends
        // with the lifecycle scope.
        when (config.adType) {
            AdType.INTERSTITIAL -> loadInterstitial(config)
            AdType.REWARDED     -> loadRewarded(config)
            else -> complete()
        }
    }

    // ── Interstitial ──────────────────────────────────────────────────────

    private fun loadInterstitial(config: PendingConfig) {
        HdtAds.interstitial(config.placementKey)
            .loadAndShow(this, object : HdtInterstitialListener {
                override fun onInterstitialLoaded() {
                    config.interstitialListener?.onInterstitialLoaded()
                }

                override fun onInterstitialShowed() {
                    // Showing only stops the timer. The activity stays open until the dismiss
                    // callback arrives.
                    timeoutJob?.cancel()
                    config.interstitialListener?.onInterstitialShowed()
                }

                override fun onInterstitialClicked() {
                    config.interstitialListener?.onInterstitialClicked()
                }

                override fun onWaterfallNext(progress: WaterfallProgress) {
                    config.interstitialListener?.onWaterfallNext(progress)
                }

                override fun onInterstitialDismissed() {
                    timeoutJob?.cancel()
                    config.interstitialListener?.onInterstitialDismissed()
                    // Dismissal is a terminal event: forward it first, then close the loading
                    // screen.
                    complete()
                }

                override fun onInterstitialFailedToLoad(error: String) {
                    timeoutJob?.cancel()
                    config.interstitialListener?.onInterstitialFailedToLoad(error)
                    complete()
                }

                // Relays the interstitial's own timeout report and ends the session. The done flag
                // in complete keeps a later call from finishing twice.
                override fun onTimeout(placementKey: String) {
                    config.interstitialListener?.onTimeout(placementKey)
                    complete()
                }
            })
    }

    // ── Rewarded ──────────────────────────────────────────────────────────

    private fun loadRewarded(config: PendingConfig) {
        HdtAds.rewarded(config.placementKey)
            .loadAndShow(this, object : HdtRewardedListener {
                override fun onRewardedLoaded() {
                    config.rewardedListener?.onRewardedLoaded()
                }

                override fun onRewardedShowed() {
                    timeoutJob?.cancel()
                    config.rewardedListener?.onRewardedShowed()
                }

                override fun onRewardedClicked() {
                    config.rewardedListener?.onRewardedClicked()
                }

                override fun onWaterfallNext(progress: WaterfallProgress) {
                    config.rewardedListener?.onWaterfallNext(progress)
                }

                // A reward is forwarded as it arrives and does not end the session. Only dismissal
                // or failure does.
                override fun onUserEarnedReward(type: String, amount: Int) {
                    config.rewardedListener?.onUserEarnedReward(type, amount)
                }

                override fun onRewardedDismissed() {
                    timeoutJob?.cancel()
                    config.rewardedListener?.onRewardedDismissed()
                    // Ends the rewarded session after the caller has been told of the dismissal.
                    complete()
                }

                override fun onRewardedFailedToLoad(error: String) {
                    timeoutJob?.cancel()
                    config.rewardedListener?.onRewardedFailedToLoad(error)
                    complete()
                }
            })
    }

    // ── Completion ────────────────────────────────────────────────────────

    internal fun complete() {
        // Timeout, dismiss and failure paths can all reach here. The flag lets only the first call
        // finish, so later calls return without effect.
        if (done) return
        done = true
        finish()
    }
}
