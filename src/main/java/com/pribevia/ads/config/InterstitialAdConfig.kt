package com.pribevia.ads.config

import com.pribevia.ads.HdtAds

class InterstitialAdConfig(

    /**
     * Tên placement / tag — dùng để phân biệt interstitial này với các loại ad khác.Bắt buộc truyền vào.
     */
    val placementKey: String,

    /**
     * Cờ bật/tắt hiển thị ads từ phía host app.
     *
     * Đây là điều kiện thứ nhất trong [canShowAds]:
     * - `true` (mặc định) → cho phép load/hiển thị ads, tiếp tục kiểm tra điều kiện tiếp theo
     * - `false`           → tắt hoàn toàn, [canShowAds] luôn trả về false bất kể isPremium()
     */
    canShowAds: Boolean = true,

    /**
     * Cờ bật/tắt load interstitial ad.
     */
    override val canReloadAds: Boolean = true
) : HdtAdConfig {

    /**
     * The host flag is kept separately so premium status is checked again each time canShowAds is
     * read.
     */
    private val hostEnabled: Boolean = canShowAds

    /** Kiểm tra lại trạng thái premium mỗi lần đọc. */
    override val canShowAds: Boolean
        get() = hostEnabled && !HdtAds.isPremium()

    /**
     * Danh sách Ad Unit ID.
     * Mặc định: rỗng.
     */
    var adUnitIds: List<String> = emptyList()
        private set

    /**
     * Timeout cho một ad load request.
     *
     * - Mặc định: 30000ms (30 giây)
     */
    var timeoutMs: Long = 30_000
        private  set

    /**
     * Số lượng interstitial ads tối đa có thể lưu trong bộ nhớ đệm.
     *
     * - Mặc định: 1
     */
    var maxCached: Int = 1
        /**
         * Defaults to one cached interstitial.
         */
        private  set

    // ── Setters ───────────────────────────────────────────────────────────────
    fun setListId(list: List<String>) = apply { adUnitIds = list }
    /**
     * The value is in milliseconds and stored as given, with no bounds check.
     */
    fun setTimeout(ms: Long) = apply { timeoutMs = ms }
    /**
     * Stored with no bounds, so zero or negative counts are accepted as given.
     */
    fun setMaxCached(n: Int) = apply { maxCached = n }

}
