/*
 * Wraps an app-open ad manager, fetched from HdtAds by placement key and ad unit ids, so callers
 * can preload an ad, show it, and tie showing to the app lifecycle. Manager events go to one
 * forwarding listener, adListener, which passes each event to registered listeners through
 * invokeAdListener. Showing waits for dismissal or failure to show, then runs the caller's next
 * action once and, when allowed, preloads again. Config flags gate preloading, showing and
 * lifecycle registration.
 */
package com.pribevia.ads.helper.appopen

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.AppOpenAdConfig
import com.pribevia.ads.helper.AdsHelper
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.manager.AppOpenAdManager
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.WaterfallProgress

class AppOpenAdHelper(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    config: AppOpenAdConfig,
) : AdsHelper<AppOpenAdConfig, AppOpenAdParam, HdtAppOpenListener>(activity, lifecycleOwner, config) {

    /**
     * This is a getter, so HdtAds.appOpen is called again on every access rather than stored in a
     * field.
     */
    private val manager: AppOpenAdManager get() = HdtAds.appOpen(config.placementKey, config.adUnitIds)

    fun isReady() = manager.isLoaded

    override fun requestAds(param: AppOpenAdParam) = when (param) {
        AppOpenAdParam.Preload -> preload()
        AppOpenAdParam.Show -> showAd()
    }

    fun preload() {
        if (!config.canShowAds) { log("preload skipped — canShowAds = false"); return }
        manager.preload(activity.applicationContext, adListener)
    }

    fun showAd(onNextAction: () -> Unit = {}) {
        // When ads are off or nothing is loaded, the next action still runs at once, so the
        // caller's flow goes on without an ad.
        if (!config.canShowAds || !isReady()) {
            log("show skipped — canShowAds=${config.canShowAds}, isReady=${isReady()}")
            onNextAction(); return
        }
        // Guards against running the next action twice (dismiss and failure may both fire).
        var called = false
        fun finish() {
            if (called) return
            called = true
            onNextAction()
            // Reloading happens only after the next action has run, and only when
            // config.canReloadAds is true.
            if (config.canReloadAds) preload()
        }
        // Every callback is delegated to adListener except dismissal and failure to show, which
        // also call finish.
        manager.show(activity, object : HdtAppOpenListener by adListener {
            override fun onAppOpenDismissed() {
                invokeAdListener { it.onAppOpenDismissed() }
                finish()
            }
            override fun onAppOpenFailedToShow(error: String) {
                log("failed to show — $error")
                // This forwards straight to listeners instead of through adListener, so the
                // failure is logged once here and not again by adListener.
                invokeAdListener { it.onAppOpenFailedToShow(error) }
                finish()
            }
        })
    }

    fun registerLifecycle(application: Application, listener: HdtAppOpenListener? = null) {
        // The enabled state is applied even when lifecycle registration is skipped below.
        manager.setEnabled(config.canShowAds)
        if (!config.registerLifecycle) {
            log("registerLifecycle skipped — config.registerLifecycle = false"); return
        }
        // The listener is registered before the manager gets adListener, so it also receives
        // lifecycle-driven events.
        if (listener != null) registerAdListener(listener)
        manager.registerLifecycle(application, adListener)
    }

    fun unregisterLifecycle() = manager.unregisterLifecycle()

    fun setEnabled(enabled: Boolean) { manager.setEnabled(enabled) }

    fun skipNextShow() = manager.skipNextShow()

    override fun cancel() = manager.cancel()

    private val adListener = object : HdtAppOpenListener {
        override fun onAdRequest(placementKey: String) = invokeAdListener { it.onAdRequest(placementKey) }
        override fun onAppOpenLoaded() = invokeAdListener { it.onAppOpenLoaded() }
        override fun onAppOpenFailedToLoad(error: String) {
            log("failed to load — $error"); invokeAdListener { it.onAppOpenFailedToLoad(error) }
        }
        override fun onWaterfallNext(progress: WaterfallProgress) = invokeAdListener { it.onWaterfallNext(progress) }
        override fun onWaterfallExhausted() = invokeAdListener { it.onWaterfallExhausted() }
        override fun onAppOpenWillShow() = invokeAdListener { it.onAppOpenWillShow() }
        override fun onAppOpenShowed() = invokeAdListener { it.onAppOpenShowed() }
        override fun onAppOpenFailedToShow(error: String) = invokeAdListener { it.onAppOpenFailedToShow(error) }
        override fun onAppOpenClicked() = invokeAdListener { it.onAppOpenClicked() }
        override fun onAppOpenImpression() {
            // The impression time is stored in timeShowAdImpression before listeners are told of
            // the impression.
            timeShowAdImpression = System.currentTimeMillis(); invokeAdListener { it.onAppOpenImpression() }
        }
        override fun onAppOpenDismissed() = invokeAdListener { it.onAppOpenDismissed() }
        override fun onPaidEvent(data: AdRevenueData) = invokeAdListener { it.onPaidEvent(data) }
        override fun onTimeout(placementKey: String) = invokeAdListener { it.onTimeout(placementKey) }
        override fun onDuplicateShowPrevented() = invokeAdListener { it.onDuplicateShowPrevented() }
        override fun onAdExpired(placementKey: String) = invokeAdListener { it.onAdExpired(placementKey) }
    }
}
