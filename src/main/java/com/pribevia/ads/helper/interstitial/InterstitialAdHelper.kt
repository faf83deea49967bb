package com.pribevia.ads.helper.interstitial

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.helper.AdsHelper
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.manager.InterstitialAdManager
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.WaterfallProgress

class InterstitialAdHelper(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    config: InterstitialAdConfig,
) : AdsHelper<InterstitialAdConfig, InterstitialAdParam, HdtInterstitialListener>(activity, lifecycleOwner, config) {

    /**
     * Every operation goes through this, passing config's placement key, unit ids, cache size and
     * timeout each time.
     */
    private fun getManager(): InterstitialAdManager =
        HdtAds.interstitial(config.placementKey, config.adUnitIds)
            .setMaxCached(config.maxCached)
            .setTimeout(config.timeoutMs)

    fun isReady(): Boolean = getManager().isLoaded

    fun preload() {
        if (!config.canShowAds) {
            log("preload skipped — canShowAds = false")
            return
        }
        // Loads with the application context; only show uses the activity.
        getManager().preload(activity.applicationContext, adListener)
    }

    /**
     * Show goes through showAd with no-op callbacks, so the caller gets no next-action signal.
     */
    override fun requestAds(param: InterstitialAdParam) {
        when (param) {
            InterstitialAdParam.Preload -> preload()
            InterstitialAdParam.Show -> showAd()
        }
    }

    /**
     * Hiển thị interstitial nếu đã sẵn sàng.
     *
     * [onNextAction] được gọi nhiều nhất một lần — khi show bị bỏ qua (not ready),
     * bị tắt ads (canShowAds=false), khi ad bị đóng hoặc khi xảy ra lỗi khi show.
     */
    fun showAd(onNextAction: () -> Unit = {}, onAdsClose: () -> Unit = {}) {
        // When skipped, onNextAction then onAdsClose run directly, and no reload preload happens
        // here.
        if (!config.canShowAds || !isReady()) {
            log("show skipped — canShowAds=${config.canShowAds}, isReady=${isReady()}")
            onNextAction()
            onAdsClose()
            return
        }

        // Both dismissal and show failure call triggerNextAction, so this flag keeps the callbacks
        // to one run.
        var isHandled = false

        val triggerNextAction = {
            if (!isHandled) {
                isHandled = true
                onNextAction() // Gọi hàm luồng app chạy tiếp

                // Sau khi xử lý xong luồng tiếp theo (Next Action), nếu bật auto-reload,
                // preload một quảng cáo mới cho lần sử dụng tiếp theo.
                if (config.canReloadAds) {
                    // The preload runs after onNextAction and before onAdsClose; preload itself
                    // still skips when canShowAds is false.
                    preload()
                }

                onAdsClose()
            }
        }

        // Lắng nghe callback về để triggerNextAction
        getManager().show(activity, object : HdtInterstitialListener {
            override fun onInterstitialShowed() {
                invokeAdListener { it.onInterstitialShowed() }
            }

            override fun onInterstitialImpression() {
                // The impression time is stored before listeners are told, so they can read it.
                timeShowAdImpression = System.currentTimeMillis()

                invokeAdListener { it.onInterstitialImpression() }
            }

            override fun onInterstitialClicked() {
                invokeAdListener { it.onInterstitialClicked() }
            }

            override fun onInterstitialDismissed() {
                invokeAdListener { it.onInterstitialDismissed() }
                triggerNextAction() // Hoàn tất Ads -> Next ngay lập tức
            }

            override fun onInterstitialFailedToShow(error: String) {
                log("failed to show — $error")
                invokeAdListener { it.onInterstitialFailedToShow(error) }
                triggerNextAction() // Có lỗi -> Vẫn phải Next để app không kẹt
            }

            override fun onPaidEvent(data: AdRevenueData) {
                invokeAdListener { it.onPaidEvent(data) }
            }

            override fun onDuplicateShowPrevented() {
                invokeAdListener { it.onDuplicateShowPrevented() }
            }
        })
    }

    override fun cancel() {
        getManager().cancel()
    }

    /**
     * Used only for preload; show callbacks go through the per-call listener in showAd.
     */
    private val adListener = object : HdtInterstitialListener {
        override fun onAdRequest(placementKey: String) {
            invokeAdListener { it.onAdRequest(placementKey) }
        }

        override fun onInterstitialLoaded() {
            invokeAdListener { it.onInterstitialLoaded() }
        }

        override fun onInterstitialFailedToLoad(error: String) {
            log("failed to load — $error")
            invokeAdListener { it.onInterstitialFailedToLoad(error) }
        }

        override fun onWaterfallNext(progress: WaterfallProgress) {
            invokeAdListener { it.onWaterfallNext(progress) }
        }

        override fun onWaterfallExhausted() {
            invokeAdListener { it.onWaterfallExhausted() }
        }

        override fun onTimeout(placementKey: String) {
            invokeAdListener { it.onTimeout(placementKey) }
        }

        override fun onAdExpired(placementKey: String) {
            invokeAdListener { it.onAdExpired(placementKey) }
        }
    }
}
