/*
 * Loads one Pangle native ad per load call and hands it to the listener wrapped as
 * HdtNativeAdWrapper.Pangle. The wrapper carries impression and click callbacks that
 * PangleNativeBinder invokes once the ad is bound to a view. Apart from the loaded flag the class
 * keeps no state, because the ad object lives only in the wrapper, so destroy just resets the
 * flag.
 */
package com.pribevia.ads.pangle

import android.content.Context

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger

class PangleNativeAd(private val unitId: String) : HdtNativeAdContract {

    private var loaded = false

    override val isLoaded: Boolean get() = loaded

    override fun load(context: Context, listener: HdtNativeListener?) {
        PAGNativeAd.loadAd(unitId, PAGNativeRequest(), object : PAGNativeAdLoadListener {
            override fun onError(code: Int, msg: String) {
                loaded = false
                AdLogger.e("PangleNative failed: code=$code msg=$msg")
                listener?.onNativeFailedToLoad(msg)
            }

            override fun onAdLoaded(nativeAd: PAGNativeAd) {
                loaded = true
                AdLogger.d("PangleNative loaded: $unitId")
                val wrapper = HdtNativeAdWrapper.Pangle(nativeAd).apply {
                    // These lambdas capture the listener of this load call, and they run only
                    // after the binder has registered the ad's view.
                    onImpression = { listener?.onNativeImpression() }
                    onClicked = { listener?.onNativeClicked() }
                }
                listener?.onNativeLoaded(wrapper)
            }
        })
    }

    override fun destroy() {
        loaded = false
    }
}
