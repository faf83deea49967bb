package com.pribevia.ads.config

import com.pribevia.ads.HdtAds

/**
 * Rewarded ad configuration класс.
 *
 * Реализует [HdtAdConfig], добавляет конфиг для Rewarded Ad.
 *
 * Пример использования:
 * ```kotlin
 * val rewardedConfig = RewardedAdConfig(
 *     placementKey = "reward_coins",
 *     canShowAds = true
 * ).setListId(listOf("rewarded_id"))
 *  .setTimeout(15000)
 * ```
 */
class RewardedAdConfig(
    val placementKey: String,
    canShowAds: Boolean = true,
    override val canReloadAds: Boolean = true
) : HdtAdConfig {

    /**
     * The host's flag is kept apart so the override below can also apply premium status.
     */
    private val hostEnabled: Boolean = canShowAds

    var adUnitIds: List<String> = emptyList()
        private set

    var timeoutMs: Long = 30_000L
        private set

    /**
     * Checked on every read, so becoming premium stops ads without rebuilding this config.
     */
    override val canShowAds: Boolean get() = hostEnabled && !HdtAds.isPremium()

    /**
     * Устанавливает список ID рекламных блоков.
     */
    fun setListId(list: List<String>): RewardedAdConfig {
        // Replaces the list, never appends.
        this.adUnitIds = list
        return this
    }

    /**
     * Устанавливает таймаут для показа rewarded ad.
     *
     * @param ms Время ожидания в миллисекундах
     */
    fun setTimeout(ms: Long): RewardedAdConfig {
        this.timeoutMs = ms
        return this
    }
}
