/*
 * Declares an interstitial ad: a loaded flag, a load from a Context and a show from an Activity,
 * both taking an optional listener.
 */
package com.pribevia.ads.contract

import android.app.Activity
import android.content.Context
import com.pribevia.ads.listener.HdtInterstitialListener

interface HdtInterstitialAdContract {

    val isLoaded: Boolean

    fun load(context: Context, listener: HdtInterstitialListener?)

    fun show(activity: Activity, listener: HdtInterstitialListener?)
}
