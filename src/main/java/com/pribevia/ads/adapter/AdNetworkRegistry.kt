package com.pribevia.ads.adapter

import com.pribevia.ads.AdNetwork

/**
 * Registry lưu trữ các [AdNetworkAdapter] đã đăng ký.
 *
 * Mỗi network có thể đăng ký tối đa 1 adapter.
 */
internal object AdNetworkRegistry {

    // ── Registry state ────────────────────────────────────────────────────

    private val adapters = mutableMapOf<AdNetwork, AdNetworkAdapter>()

    // ── Registration ──────────────────────────────────────────────────────

    fun register(adapter: AdNetworkAdapter) {
        // Registering again for the same network replaces the earlier adapter, which keeps at most
        // one adapter per network.
        adapters[adapter.network] = adapter
    }

    // ── Lookup ────────────────────────────────────────────────────────────

    fun get(network: AdNetwork): AdNetworkAdapter? = adapters[network]
    /**
     * Null when nothing is registered. mutableMapOf keeps insertion order, so this is the first
     * network registered, and a replacement keeps its original slot.
     */
    fun getFirst(): AdNetworkAdapter? = adapters.values.firstOrNull()

    /**
     * Returns a snapshot copy, so later registrations or clear() do not change a list already
     * handed out.
     */
    fun all(): List<AdNetworkAdapter> = adapters.values.toList()
    fun registeredNetworks(): Set<AdNetwork> = adapters.keys.toSet()

    // ── Reset ─────────────────────────────────────────────────────────────

    fun clear() {
        adapters.clear()
    }
}
