package com.pribevia.ads.helper.appopen

/**
 * Params for [AppOpenAdHelper.requestAds]:
 * - [Preload] — load an ad into memory.
 * - [Show]    — show the preloaded ad.
 */
sealed class AppOpenAdParam {
    /**
     * Both are sealed singletons, so requestAds matches them exhaustively without an else branch.
     */
    object Preload : AppOpenAdParam()
    object Show : AppOpenAdParam()
}
