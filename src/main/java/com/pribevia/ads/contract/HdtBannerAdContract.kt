/*
 * Declares the banner ad interface: load with a BannerConfig, show inside a container, destroy,
 * and an ad view that defaults to null.
 */
package com.pribevia.ads.contract

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.BannerConfig

interface HdtBannerAdContract {

    val isLoaded: Boolean

    fun load(context: Context, config: BannerConfig, listener: HdtBannerListener?)

    fun show(container: ViewGroup)

    fun destroy()

    fun getAdView(): View? = null
}
