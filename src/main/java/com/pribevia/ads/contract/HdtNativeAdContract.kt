/*
 * Declares a native ad that can be loaded with a listener, checked for loading, and destroyed.
 */
package com.pribevia.ads.contract

import android.content.Context
import com.pribevia.ads.listener.HdtNativeListener

interface HdtNativeAdContract {

    val isLoaded: Boolean

    fun load(context: Context, listener: HdtNativeListener?)

    fun destroy()
}
