package com.pribevia.ads.config

import com.pribevia.ads.HdtAds
import com.pribevia.ads.manager.BANNER_LOAD_TIMEOUT_MS
import com.pribevia.ads.model.BannerSize
import com.pribevia.ads.model.CollapsibleGravity

class BannerAdConfig(

    /**
     * Tên placement / tag — dùng để phân biệt Banner Ad này với các loại ad khác.Bắt buộc truyền vào.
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
     * Cờ bật/tắt load banner ad.
     */
    override val canReloadAds: Boolean = true
) : HdtAdConfig {

    /**
     * The host flag is held separately because canShowAds recomputes the premium check on every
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
     * - Mặc định: 15000ms (15 giây)
     */
    var timeoutMs: Long = BANNER_LOAD_TIMEOUT_MS
        /**
         * Defaults to 15 seconds, half the interstitial default of 30 seconds.
         */
        private set

    /**
     * Vị trí hiển thị của Collapsible Banner.
     * `null` (mặc định) = banner thường, không dùng collapsible.
     */
    var collapsibleGravity: CollapsibleGravity? = null
        private set

    /**
     * Kích thước banner dùng để request ad.
     * Mặc định: [BannerSize.ADAPTIVE].
     */
    var adSize: BannerSize = BannerSize.ADAPTIVE
        private set

    // ── Setters ───────────────────────────────────────────────────────────────
    fun setListId(list: List<String>) = apply { adUnitIds = list }
    /**
     * The value is taken in milliseconds and stored with no range check.
     */
    fun setTimeout(ms: Long) = apply { timeoutMs = ms }
    /**
     * No setter resets this to null, so once set the config stays collapsible.
     */
    fun setCollapsible(gravity: CollapsibleGravity) = apply { collapsibleGravity = gravity }
    /**
     * Replaces the default ADAPTIVE size. The last call wins.
     */
    fun setAdSize(size: BannerSize) = apply { adSize = size }

}
