/*
 * Declares the app-open ad interface: a loaded flag, listener-driven load and show, and an expiry
 * check.
 */
package com.pribevia.ads.contract

import android.app.Activity
import android.content.Context
import com.pribevia.ads.listener.HdtAppOpenListener

interface HdtAppOpenAdContract {

    val isLoaded: Boolean

    fun load(context: Context, listener: HdtAppOpenListener?)

    fun show(activity: Activity, listener: HdtAppOpenListener?)

    fun isExpired(): Boolean
}
