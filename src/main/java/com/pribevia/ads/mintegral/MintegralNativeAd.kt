/*
 * Requests a Mintegral native ad and passes the first returned campaign to the caller. The
 * campaign goes out inside HdtNativeAdWrapper.Mintegral together with the handler that loaded it,
 * since MintegralNativeBinder needs that handler to register the rendered view. Only loading
 * happens here, and rendering is left to the binder. The handler stays referenced in nativeHandler
 * until destroy drops it.
 */
package com.pribevia.ads.mintegral

import android.content.Context
import com.pribevia.ads.contract.HdtNativeAdContract
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener

internal class MintegralNativeAd(private val unitId: String) : HdtNativeAdContract {

    override var isLoaded: Boolean = false
        private set

    private var nativeHandler: MBNativeHandler? = null

    override fun load(context: Context, listener: HdtNativeListener?) {
        // The handler's configuration map carries the unit id under the key "unit_id".
        val map = hashMapOf<String, Any>("unit_id" to unitId)
        val handler = MBNativeHandler(map, context).apply {
            setAdListener(object : NativeListener.NativeAdListener {
                override fun onAdLoaded(campaigns: List<Campaign>, template: Int) {
                    // Only the first campaign is used and any others are ignored; an empty list is
                    // reported as a load failure with "No campaigns returned".
                    val campaign = campaigns.firstOrNull()
                    if (campaign == null) {
                        AdLogger.w("MintegralNative: loaded but no campaigns returned")
                        listener?.onNativeFailedToLoad("No campaigns returned")
                        return
                    }
                    isLoaded = true
                    AdLogger.d("MintegralNative loaded: $unitId")
                    // this@apply is the MBNativeHandler being built here, so the wrapper carries
                    // the same handler that delivered the campaign.
                    listener?.onNativeLoaded(HdtNativeAdWrapper.Mintegral(campaign, this@apply))
                }

                override fun onAdLoadError(message: String) {
                    isLoaded = false
                    AdLogger.e("MintegralNative failed: $message")
                    listener?.onNativeFailedToLoad(message)
                }

                override fun onAdClick(campaign: Campaign) {
                    listener?.onNativeClicked()
                }

                override fun onLoggingImpression(adSpaceType: Int) {
                    listener?.onNativeImpression()
                }

                override fun onAdFramesLoaded(frameList: List<Frame>) {}
            })
            load()
        }
        nativeHandler = handler
    }

    /**
     * Clears only the reference and the loaded flag; no method of the handler is called here.
     */
    override fun destroy() {
        nativeHandler = null
        isLoaded = false
    }
}
