/*
 * Selects the request for requestAds: background preload or immediate show.
 */
package com.pribevia.ads.helper.reward

sealed class RewardAdParam {
    object Preload : RewardAdParam()
    object Show : RewardAdParam()
}
