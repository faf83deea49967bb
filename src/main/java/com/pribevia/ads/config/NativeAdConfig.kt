package com.pribevia.ads.config

import androidx.annotation.LayoutRes
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.HdtAds
import com.pribevia.ads.manager.NATIVE_LOAD_TIMEOUT_MS
import com.pribevia.ads.model.HdtNativeAdWrapper

class NativeAdConfig(

    /**
     * Tên placement / tag — dùng để phân biệt Native Ad này với các loại ad khác.Bắt buộc truyền vào.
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
     * Cờ bật/tắt load native ad.
     */
    override val canReloadAds: Boolean = true,

    /**
     * Layout XML mặc định dùng để render native ad.
     * `0` nghĩa là không có layout mặc định.
     */
    @LayoutRes
    val layoutId: Int = 0,

) : HdtAdConfig {

    /**
     * The host flag is kept separately so canShowAds re-checks premium status on every read.
     */
    private val hostEnabled: Boolean = canShowAds

    /** Kiểm tra lại trạng thái premium mỗi lần đọc. */
    override val canShowAds: Boolean
        get() = hostEnabled && !HdtAds.isPremium()

    /**
     * Timeout cho một ad load request.
     *
     * - Mặc định: 15000ms (15 giây)
     */
    var timeoutMs: Long = NATIVE_LOAD_TIMEOUT_MS
        private set

    /**
     * Danh sách Ad Unit ID.
     *
     * - Mặc định: rỗng
     */
    var adUnitIds: List<String> = emptyList()
        private set

    /**
     * Layout được truyền ở đây sẽ có độ ưu tiên cao hơn [layoutId].
     */
    var layoutByNetwork: List<NativeLayoutByNetwork> = emptyList()
        /**
         * Duplicate entries for one network are allowed, but resolveLayoutId uses only the first
         * match.
         */
        private set

    /**
     * Layout theo mediation adapter của AdMob, ưu tiên cao hơn [layoutByNetwork].
     */
    var layoutByMediation: List<NativeLayoutByMediation> = emptyList()
        private set

    // ── Setter methods ────────────────────────────────────────────────────────

    fun setListId(list: List<String>) = apply { adUnitIds = list }

    fun setTimeout(ms: Long) = apply { timeoutMs = ms }

    /**
     * The varargs are copied to a list. A later call replaces earlier layouts, and a call with no
     * arguments clears them.
     */
    fun setLayoutByNetwork(vararg layouts: NativeLayoutByNetwork) =
        apply { layoutByNetwork = layouts.toList() }

    /**
     * Cũng tương tự như [setLayoutByNetwork], nhưng ánh xạ layout bằng cách so sánh
     * [NativeLayoutByMediation.adapterClassName] với `responseInfo.adapterClassName` chỉ có ở SDK AdMob
     * Có nghĩa là mỗi ad network khác sẽ có layout riêng.
     */
    fun setLayoutByMediation(vararg layouts: NativeLayoutByMediation) =
        apply { layoutByMediation = layouts.toList() }

    // ── Internal ──────────────────────────────────────────────────────────────

    /**
     * Trả về layout XML được truyền vào từ [setLayoutByNetwork] hoặc [setLayoutByMediation]
     * ưu tiên theo:
     * 1. [setLayoutByMediation] khớp trực tiếp adapter (chính xác tới từng mediation ads network)
     * 2. [setLayoutByNetwork] khớp tên ad network (chính xác với admob, etc. ads network)
     * 3. [layoutId] fallback mặc định nếu cả 2 đều không khớp
     */
    @LayoutRes
    fun resolveLayoutId(wrapper: HdtNativeAdWrapper): Int {
        // 1. Ưu tiên override theo mediation adapter
        wrapper.mediationLayoutId()?.let { return it }

        // 2. Map wrapper sang AdNetwork
        val adNetwork = when (wrapper) {
            is HdtNativeAdWrapper.Admob    -> AdNetwork.ADMOB
            is HdtNativeAdWrapper.Facebook -> AdNetwork.FACEBOOK
            is HdtNativeAdWrapper.Mintegral -> AdNetwork.MINTEGRAL
            is HdtNativeAdWrapper.Pangle -> AdNetwork.PANGLE
        }

        // 3. Layout theo network
        layoutByNetwork.firstOrNull { it.network == adNetwork }
            ?.let { return it.layoutId }

        // 4. Fallback mặc định
        return layoutId
    }

    /**
     * Returns null whenever no mediation mapping applies, so resolveLayoutId falls through to the
     * network mapping.
     */
    @LayoutRes
    private fun HdtNativeAdWrapper.mediationLayoutId(): Int? {
        // With no mapping configured, the wrapper is not inspected at all.
        if (layoutByMediation.isEmpty()) return null
        // Only AdMob wrappers carry responseInfo. Every other wrapper skips this step.
        val admobAd = (this as? HdtNativeAdWrapper.Admob)?.nativeAd ?: return null
        // A missing responseInfo or adapter class name also falls through to the network mapping.
        val adapter = admobAd.responseInfo?.adapterClassName ?: return null
        // Matching is a case-insensitive substring test, and the first listed entry wins. For
        // example, the entry "Mintegral" matches any adapter name containing "mintegral" in any
        // case.
        return layoutByMediation
            .firstOrNull { adapter.contains(it.adapterClassName, ignoreCase = true) }
            ?.layoutId
    }
}
