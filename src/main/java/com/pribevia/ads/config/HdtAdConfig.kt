package com.pribevia.ads.config

/**
 * Interface chung cho các ad config (banner, native, interstitial, app open).
 *
 * Đây KHÔNG phải global SDK config — đó là [com.pribevia.ads.HdtAdsConfig].
 *
 * - [canShowAds]: Kiểm tra xem ad có được phép hiển thị không, tự động trả về false khi [com.pribevia.ads.HdtAds.isPremium] là true.
 * - [canReloadAds]: Cho biết xem ad có được phép load lại hay không.
 */
interface HdtAdConfig {
    /**
     * The configs here recompute this on every read, so it can turn false after construction once
     * premium becomes true.
     */
    val canShowAds: Boolean
    val canReloadAds: Boolean
}
