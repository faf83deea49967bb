package com.pribevia.ads.preload

import com.pribevia.ads.model.HdtNativeAdWrapper

/**
 * Trạng thái preload Native Ad.
 *
 * @property None        — Chưa bắt đầu bất kỳ operation nào
 * @property Start       — Bắt đầu load / lấy ad từ pool
 * @property Consume     — Một ad vừa được thêm vào pool
 * @property Complete    — Buffer đã đầy hoặc đã load xong với ít nhất một ad trong pool
 * @property Error       — Tất cả ad units đều thất bại, không có ad nào trong pool
 */
sealed class NativePreloadState {
    object None : NativePreloadState()
    object Start : NativePreloadState()
    /**
     * Data class equality means two Consume values with the same wrapper are equal. StateFlow will
     * not emit the second one.
     */
    data class Consume(val nativeAd: HdtNativeAdWrapper) : NativePreloadState()
    object Complete : NativePreloadState()
    object Error : NativePreloadState()
}
