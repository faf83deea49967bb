package com.pribevia.ads.config

import com.pribevia.ads.HdtAds

class AppOpenAdConfig(

    /**
     * Tên placement / tag — dùng để phân biệt App Open Ad này với các loại ad khác.Bắt buộc truyền vào.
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
     * Cờ bật/tắt load app open ad.
     */
    override val canReloadAds: Boolean = true,

    /**
     * Cờ bật/tắt lifecycle của app open ad.
     */
    val registerLifecycle: Boolean = true
) : HdtAdConfig {

    /**
     * The constructor flag is stored apart so canShowAds can combine it with a premium check made
     * fresh on every read, rather than once at construction.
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
     * Replaces the whole list and returns this config for chaining. An empty list is stored as
     * given.
     */
    fun setListId(list: List<String>) = apply { adUnitIds = list }
}
