/*
 * Declares a rewarded ad: load from a Context and show from an Activity, both reporting to an
 * optional listener.
 */
package com.pribevia.ads.contract

import android.app.Activity
import android.content.Context
import com.pribevia.ads.listener.HdtRewardedListener

interface HdtRewardedAdContract {

    val isLoaded: Boolean

    fun load(context: Context, listener: HdtRewardedListener?)

    fun show(activity: Activity, listener: HdtRewardedListener?)
}
