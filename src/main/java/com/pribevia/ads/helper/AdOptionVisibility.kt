package com.pribevia.ads.helper

/**
 * Hành vi view khi không có quảng cáo hiển thị.
 *
 * - [GONE]: view bị collapse khỏi layout.
 * - [INVISIBLE]: view vẫn giữ chỗ nhưng ẩn nội dung.
 */
enum class AdOptionVisibility {
    /**
     * Default value of AdsHelper.adVisibility.
     */
    GONE,
    INVISIBLE,
}
