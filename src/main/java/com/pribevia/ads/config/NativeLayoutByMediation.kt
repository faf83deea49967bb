package com.pribevia.ads.config

import androidx.annotation.LayoutRes

/**
 * Ánh xạ một adapter class name của AdMob Mediation → một layout XML cụ thể.
 *
 * [adapterClassName] được so sánh với
 * `nativeAd.responseInfo?.adapterClassName` sau khi AdMob ad tải xong.
 * Match là contains-based (không phân biệt hoa thường) nên tên ngắn như
 * "Mintegral" đủ để capture mọi subclass.
 *
 * Ví dụ:
 * ```
 * setLayoutByMediation(
 *     NativeLayoutByMediation("AppLovinAdapter",    R.layout.ad_native_applovin),
 *     NativeLayoutByMediation("MintegralAdapter",   R.layout.ad_native_mintegral),
 * )
 * ```
 */
data class NativeLayoutByMediation(
    val adapterClassName: String,
    @param:LayoutRes val layoutId: Int,
)
