package com.pribevia.ads.model

/**
 * Config
 * */
data class PreloadConfig(
    /**
     * Số ad tối đa được giữ sẵn trong queue (buffering)
     */
    val maxCached: Int = 1,

    /**
     * Tự động refill lại queue khi vơi
     */
    val autoRefill: Boolean = true,

    /**
     * Timeout cho mỗi lần load (ms)
     */
    val timeoutMs: Long = 30_000L,

    /**
     * Số lần retry nếu load fail
     */
    val retryCount: Int = 1,

    /**
     * Độ ưu tiên load
     */
    val priority: PreloadPriority = PreloadPriority.NORMAL,

    val bannerConfig: BannerConfig = BannerConfig(),
) {
    /**
     * Lists each property by hand, so a new property must be added here or it won't appear in the
     * string.
     */
    override fun toString(): String = """PreloadConfig(maxCached=$maxCached, autoRefill=$autoRefill, timeoutMs=$timeoutMs, retryCount=$retryCount, priority=$priority, bannerConfig=$bannerConfig)"""
}
