/*
 * Interstitial actions: Preload fetches an ad ahead of time; Show displays it when ready.
 */
package com.pribevia.ads.helper.interstitial

sealed class InterstitialAdParam {
    object Preload : InterstitialAdParam()
    object Show : InterstitialAdParam()
}
