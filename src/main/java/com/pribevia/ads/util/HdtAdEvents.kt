package com.pribevia.ads.util

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.AdEvent
import com.pribevia.ads.model.AdEventType
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Process-wide bus for [AdEvent]s. Each event is logged and then emitted
 * to [events].
 *
 * Backed by a [MutableSharedFlow] with no replay and an extra buffer of 64
 * so bursts of events are not dropped by [MutableSharedFlow.tryEmit].
 */
internal object HdtAdEvents {

    private const val TAG = "HdtAdEvent"

    /**
     * With no replay, events emitted before a collector subscribes are never seen by it. The 64
     * slots absorb bursts only while collectors are slow.
     */
    private val _events = MutableSharedFlow<AdEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<AdEvent> = _events.asSharedFlow()

    fun emit(event: AdEvent) {
        // Failures are logged at error level and everything else at debug level.
        if (event.isFailure()) {
            AdLogger.e("$event", tag = TAG)
        } else {
            AdLogger.d("$event", tag = TAG)
        }
        // The tryEmit result is ignored. When the buffer is full the event is lost, though it has
        // already been logged.
        _events.tryEmit(event)
    }

    fun emit(
        placementKey: String,
        adType: AdType,
        type: AdEventType,
        adUnitId: String? = null,
        network: AdNetwork? = null,
        error: String? = null,
        revenue: AdRevenueData? = null,
    ) {
        emit(
            AdEvent(
                placementKey = placementKey,
                adType = adType,
                type = type,
                adUnitId = adUnitId,
                network = network,
                error = error,
                revenue = revenue,
            )
        )
    }
}
