/*
 * Assembles an immutable ad configuration through a nested Builder that collects the debug flag,
 * test device ids, network adapters, an optional revenue reporter, analytics initializer callbacks
 * and per-placement ad settings. Each placement method appends one AdPlacementConfig tagged with
 * its AdType. build() then copies every list into a separate snapshot and passes it to the private
 * constructor. Builder calls chain and may come in any order, because each returns the same
 * builder.
 */
package com.pribevia.ads

import android.app.Application
import com.pribevia.ads.adapter.AdNetworkAdapter
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.PreloadConfig
import com.pribevia.ads.revenue.RevenueReporter

/**
 * Because the constructor is private, Builder.build() is the only way this code creates an
 * instance.
 */
class HdtAdsConfig private constructor(
    val isDebug: Boolean,
    val testDeviceIds: List<String>,
    internal val networkAdapters: List<AdNetworkAdapter>,
    val revenueReporter: RevenueReporter?,
    internal val analyticsInitializers: List<(Application) -> Unit>,
    val placements: List<AdPlacementConfig>,
    val deferNetworkInit: Boolean = false
) {

    /**
     * Returns true if at least one registered adapter reports this network, and false when no
     * adapters were added.
     */
    fun hasAdaptersFor(network: AdNetwork): Boolean =
        networkAdapters.any { it.network == network }

    fun hasRevenueReporter(): Boolean = revenueReporter != null

    /**
     * Builder state stays mutable and is shared by all chained calls until build() copies it.
     */
    class Builder {
        private var isDebug: Boolean = false
        private val testDeviceIds = mutableListOf<String>()
        private val networkAdapters = mutableListOf<AdNetworkAdapter>()
        private var revenueReporter: RevenueReporter? = null
        private val analyticsInitializers = mutableListOf<(Application) -> Unit>()
        private val placements = mutableListOf<AdPlacementConfig>()
        private var deferNetworkInit: Boolean = false

        fun debug(enabled: Boolean) = apply { this.isDebug = enabled }

        @JvmOverloads
        fun deferNetworkInit(enabled: Boolean = true) = apply { this.deferNetworkInit = enabled }

        fun testDevice(deviceId: String) = apply { testDeviceIds.add(deviceId) }

        fun addNetworkAdapter(adapter: AdNetworkAdapter) = apply { networkAdapters.add(adapter) }

        /**
         * A later call replaces the earlier reporter, so only the last one is kept.
         */
        fun revenueReporter(reporter: RevenueReporter) = apply { revenueReporter = reporter }

        fun addAnalyticsInitializer(initializer: (Application) -> Unit) =
            apply { analyticsInitializers.add(initializer) }

        /**
         * Only interstitial placements get a PreloadConfig, built from maxCached; for example,
         * maxCached 3 yields PreloadConfig(3). Keys are not checked for duplicates, so a repeated
         * key adds a second entry.
         */
        fun interstitial(
            key: String,
            adUnitIds: Array<String>,
            maxCached: Int = 1
        ) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.INTERSTITIAL,
                    adUnitIds = adUnitIds.toList(),
                    preloadConfig = PreloadConfig(maxCached)
                )
            )
        }

        fun rewarded(key: String, vararg adUnitIds: String) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.REWARDED,
                    adUnitIds = adUnitIds.toList()
                )
            )
        }

        fun rewardedInterstitial(key: String, vararg adUnitIds: String) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.REWARDED_INTERSTITIAL,
                    adUnitIds = adUnitIds.toList()
                )
            )
        }

        /**
         * registerLifecycle defaults to true and is passed only for APP_OPEN placements; the other
         * types keep AdPlacementConfig's default.
         */
        fun appOpen(
            key: String,
            adUnitIds: Array<String>,
            registerLifecycle: Boolean = true
        ) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.APP_OPEN,
                    adUnitIds = adUnitIds.toList(),
                    registerLifecycle = registerLifecycle
                )
            )
        }

        fun banner(key: String, vararg adUnitIds: String) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.BANNER,
                    adUnitIds = adUnitIds.toList()
                )
            )
        }

        fun native_(key: String, vararg adUnitIds: String) = apply {
            placements.add(
                AdPlacementConfig(
                    placementKey = key,
                    adType = AdType.NATIVE,
                    adUnitIds = adUnitIds.toList()
                )
            )
        }

        /**
         * Each toList() call makes a copy, so builder calls made after build() leave this config
         * unchanged.
         */
        fun build(): HdtAdsConfig = HdtAdsConfig(
            isDebug = isDebug,
            testDeviceIds = testDeviceIds.toList(),
            networkAdapters = networkAdapters.toList(),
            revenueReporter = revenueReporter,
            analyticsInitializers = analyticsInitializers.toList(),
            placements = placements.toList(),
            deferNetworkInit = deferNetworkInit
        )
    }
}
