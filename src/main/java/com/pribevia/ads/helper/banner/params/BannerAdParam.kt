package com.pribevia.ads.helper.banner.params

sealed class BannerAdParam {
    /**
     * Yêu cầu tải (hoặc tải lại) banner ad.
     *
     * @param forceRefresh Khi true, buộc tải mới (mặc định false).
     */
    data class Request(val forceRefresh: Boolean = false) : BannerAdParam() {
        companion object {
            /**
             * Same as Request(); fresh() is the only shortcut that sets forceRefresh.
             */
            fun create(): Request = Request(forceRefresh = false)
            fun fresh(): Request  = Request(forceRefresh = true)
        }
    }

    /**
     * @param minimumTimeKeepAdsDisplayMs Thời gian hiển thị ads trên màn hình (tính bằng ms)
     *                                    trước khi user có thể click (mặc định 5000ms = 5s)
     */
    data class Clickable(val minimumTimeKeepAdsDisplayMs: Long = 5000) : BannerAdParam()

    /** Báo hiệu banner đã sẵn sàng. */
    object Ready : BannerAdParam()
}
