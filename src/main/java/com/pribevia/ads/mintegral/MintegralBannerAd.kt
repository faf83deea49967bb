/*
 * Wraps a Mintegral banner view behind the shared banner contract. load builds a new MBBannerView,
 * routes its callbacks to the caller's HdtBannerListener and starts the request, while show hands
 * the current view to BannerAttach to place it in a container. Every method works on the single
 * bannerView field, and isLoaded follows the outcome of the latest load. Calls are meant to go
 * load, then show once the listener reports success, and destroy releases the view and resets
 * state so that a later load starts fresh.
 */
package com.pribevia.ads.mintegral

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pribevia.ads.contract.HdtBannerAdContract
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.view.BannerAttach
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAd(private val unitId: String) : HdtBannerAdContract {

    /**
     * Set to true only by the success callback and to false on failure or destroy; only this class
     * can write it.
     */
    override var isLoaded: Boolean = false
        private set

    /**
     * Holds the view from the most recent load; each load replaces it and destroy clears it.
     */
    private var bannerView: MBBannerView? = null

    /**
     * Returns the view even while its request is still pending, so isLoaded is what tells whether
     * it holds an ad.
     */
    override fun getAdView(): View? = bannerView

    override fun load(context: Context, config: BannerConfig, listener: HdtBannerListener?) {
        bannerView?.release() // the banner a new load replaces is released
        val view = MBBannerView(context).apply {
            init(BannerSize(4, 0, 0), "", unitId)
            setBannerAdListener(object : BannerAdListener {
                // Each view's callback object captures the listener passed with its own load call,
                // so events go to that listener.
                override fun onLoadSuccessed(ids: MBridgeIds) {
                    isLoaded = true
                    AdLogger.d("MintegralBanner loaded: $unitId")
                    listener?.onBannerLoaded()
                }

                override fun onLoadFailed(ids: MBridgeIds, msg: String) {
                    isLoaded = false
                    AdLogger.e("MintegralBanner failed: $msg")
                    listener?.onBannerFailedToLoad(msg)
                }

                override fun onClick(ids: MBridgeIds) {
                    listener?.onBannerClicked()
                }

                override fun onLogImpression(ids: MBridgeIds) {
                    listener?.onBannerImpression()
                }

                // These events have no matching call on HdtBannerListener, so they are ignored.
                override fun onLeaveApp(ids: MBridgeIds) {}
                override fun showFullScreen(ids: MBridgeIds) {}
                override fun closeFullScreen(ids: MBridgeIds) {}
                override fun onCloseBanner(ids: MBridgeIds) {}
            })
            load()
        }
        // Assigned only after load() has started, so until then getAdView returns the previous,
        // released view, or null.
        bannerView = view
    }

    override fun show(container: ViewGroup) {
        // With no load yet, or after destroy, show does nothing and tells no listener.
        val view = bannerView ?: return
        BannerAttach.attach(container, view)
    }

    override fun destroy() {
        bannerView?.release()
        bannerView = null
        isLoaded = false
    }
}
