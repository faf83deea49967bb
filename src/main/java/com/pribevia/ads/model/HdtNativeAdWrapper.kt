/*
 * Wraps a loaded native ad from one of four networks in a sealed type. Callers can branch on the
 * subclass, and each subclass reports its network through a fixed getter. The impression and click
 * callbacks are shared by every subclass.
 */
package com.pribevia.ads.model

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.pribevia.ads.AdNetwork

sealed class HdtNativeAdWrapper {
    abstract val network: AdNetwork

    data class Admob(val nativeAd: NativeAd) : HdtNativeAdWrapper() {
        override val network: AdNetwork get() = AdNetwork.ADMOB
    }

    data class Pangle(
        val nativeAd: Any,
    ): HdtNativeAdWrapper() {
        override val network: AdNetwork get() = AdNetwork.PANGLE
    }

    data class Facebook(
        val nativeAd: Any,
    ): HdtNativeAdWrapper() {
        override val network: AdNetwork get() = AdNetwork.FACEBOOK
    }

    /**
     * Holds two untyped objects, the campaign and its handler, instead of a single ad object.
     */
    data class Mintegral(val campaign: Any, val handler: Any): HdtNativeAdWrapper() {
        override val network: AdNetwork get() = AdNetwork.MINTEGRAL
    }

    /**
     * These callbacks are declared in the base body, so data-class equality ignores them and
     * copy() leaves them null.
     */
    var onImpression: (() -> Unit)? = null
    var onClicked: (() -> Unit)? = null
}
