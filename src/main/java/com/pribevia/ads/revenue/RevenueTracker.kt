package com.pribevia.ads.revenue

import android.os.Bundle
import com.pribevia.ads.listener.HdtRevenueListener
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.util.HdtAdEvents
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Process-wide revenue and event bus. Reporters receive every [AdRevenueData] (paid ad
 * impressions and purchases); sinks receive named events with their parameters.
 * Lists are copy-on-write: SDK and billing callbacks may arrive on any thread.
 */
object RevenueTracker {

    private val reporters = CopyOnWriteArrayList<HdtRevenueListener>()
    private val sinks = CopyOnWriteArrayList<(String, Bundle) -> Unit>()

    init {
        // Paid ad impressions arrive from the managers as PAID events on the ad event bus.
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
            HdtAdEvents.events.collect { e -> if (e.type == AdEventType.PAID) e.revenue?.let { report(it) } }
        }
    }

    fun addReporter(reporter: HdtRevenueListener) { reporters.add(reporter) }

    fun addSink(sink: (String, Bundle) -> Unit) { sinks.add(sink) }

    fun report(data: AdRevenueData) = reporters.forEach { it.onRevenue(data) }

    fun logEvent(name: String, params: Bundle) = sinks.forEach { it(name, params) }
}
