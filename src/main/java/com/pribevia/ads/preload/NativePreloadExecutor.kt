/*
 * Keeps a bounded buffer of preloaded native ads for one queue. It turns the manager's pool
 * callbacks into a StateFlow of preload states and passes each loaded ad to registered listeners
 * on the main thread. preload raises the buffer cap and starts loading, poll removes an ad from
 * the pool, and peek reads one without removing it. pollOrAwait and getOrAwait loop between
 * reading the pool, starting a load and suspending on the state flow until an ad arrives or every
 * unit fails. maxBufferSize is shared by preload, the pool callback and release, which resets it
 * to 1.
 */
package com.pribevia.ads.preload

import android.content.Context
import com.pribevia.ads.HdtAds
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.manager.NativeAdManager
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Gom logic preload Native Ads: lưu ad vào buffer, poll/consume riêng biệt.
 *
 * Dùng [NativeAdManager]`.preload()` + callback `onAdAddedToPool` từ [manager]
 * để phát state qua [stateFlow] (Start → Consume → Complete/Error).
 *
 * @param queueKey      queue key
 * @param adUnits       danh sách [HdtAdUnitConfig]
 * @param appContext    context dùng để load ad
 */
internal class NativePreloadExecutor(
    private val queueKey: String,
    adUnits: List<HdtAdUnitConfig>,
    private val appContext: Context
) {

    /**
     * Built from the queue key and the ad unit ids; every pool read, load and destroy below goes
     * through this manager.
     */
    private val manager = HdtAds.native(queueKey, adUnits.map { it.adUnitId })
    /**
     * Only preload raises this cap, and only release resets it to 1. The pool callback compares
     * cachedCount against it to decide when to settle on Complete.
     */
    private var maxBufferSize: Int = 1

    private val _state = MutableStateFlow<NativePreloadState>(NativePreloadState.None)
    val stateFlow: StateFlow<NativePreloadState> = _state.asStateFlow()

    /**
     * Copy-on-write iteration walks a snapshot, so listeners can be added or removed while the
     * loop in the pool callback is running.
     */
    private val callbacks = CopyOnWriteArrayList<HdtNativeListener>()

    // ── Wire NativeAdManager callbacks ────────────────────────────────────────────

    init {
        // Consume is published first so that waiting callers wake up. With maxBufferSize 2, the
        // first ad leaves cachedCount at 1 and emits only Consume; the second reaches 2 and also
        // schedules Complete.
        manager.onAdAddedToPool = { wrapper ->
            _state.value = NativePreloadState.Consume(wrapper)
            if (manager.cachedCount >= maxBufferSize) {
                // Deferred rather than set directly, because a StateFlow holds only its latest
                // value and an immediate Complete would replace the Consume just emitted.
                settleLater(NativePreloadState.Complete)
            }
            // Notify external callbacks trên main thread
            for (l in callbacks) MainThreadUtil.runOnMain { l.onNativeLoaded(wrapper) }
        }
        // If ads remain cached after every unit fails, the result is Complete; otherwise it is
        // Error, which makes the await methods return null.
        manager.onAllAdsFailed = {
            settleLater(
                if (manager.cachedCount > 0) NativePreloadState.Complete
                else NativePreloadState.Error
            )
        }
    }

    // ── State helpers ────────────────────────────────────────────────────────────

    private fun settleLater(terminal: NativePreloadState) {
        // The state seen now is captured, and the posted block applies the terminal state only if
        // nothing else was set in between. A Start from a later preload or poll is therefore not
        // overwritten.
        val expected = _state.value
        MainThreadUtil.postDelayed(0L) {
            if (_state.value == expected) _state.value = terminal
        }
    }

    // ── Preload ──────────────────────────────────────────────────────────────────

    fun preload(bufferSize: Int) {
        // The cap only grows, so preload(1) after preload(3) keeps a cap of 3.
        if (bufferSize > maxBufferSize) {
            maxBufferSize = bufferSize
            manager.setMaxCached(maxBufferSize)
        }
        // When the pool already holds enough ads, no load is started and the state goes straight
        // to Complete.
        if (manager.cachedCount >= maxBufferSize) {
            AdLogger.d("NativePreload[$queueKey]: buffer full (${manager.cachedCount}/$maxBufferSize) — skip")
            _state.value = NativePreloadState.Complete
            return
        }
        AdLogger.d("NativePreload[$queueKey]: preload buffer=$maxBufferSize (cached=${manager.cachedCount})")
        _state.value = NativePreloadState.Start
        manager.preload(appContext)
    }

    // ── Poll / Consume ────────────────────────────────────────────────────────────

    fun poll(): HdtNativeAdWrapper? {
        if (manager.cachedCount == 0) {
            AdLogger.d("NativePreload[$queueKey]: poll — pool empty")
            return null
        }
        // A settle still pending from the pool callback captured an earlier state, so this Start
        // makes it drop.
        _state.value = NativePreloadState.Start
        // If the manager yields nothing here, null is returned and the state is left at Start.
        val wrapper = manager.consumeCachedAd(appContext) ?: return null
        AdLogger.d("NativePreload[$queueKey]: poll — consumed, pool=${manager.cachedCount} remaining")
        return wrapper
    }

    /**
     * Lấy ad đầu pool mà KHÔNG tiêu thụ khỏi pool.
     */
    fun peek(): HdtNativeAdWrapper? = manager.cachedAd

    /**
     * Destroy ad đã consume.
     * Delegate sang [NativeAdManager.destroyConsumedAd].
     */
    fun destroyAd(ad: HdtNativeAdWrapper) {
        manager.destroyConsumedAd(ad)
    }

    /**
     * Đảm bảo đang load — rồi trả về ad từ pool.
     * **Consumes** khỏi pool (pop).
     * @return NativeAdWrapper hoặc null nếu all units thất bại
     */
    suspend fun pollOrAwait(): HdtNativeAdWrapper? {
        AdLogger.d("NativePreload[$queueKey]: pollOrAwait — waiting for ad...")
        while (true) {
            poll()?.let { return it }
            ensureLoading()
            // An ad may have landed in the pool since the read above, so the loop retries the read
            // instead of suspending.
            if (manager.cachedCount > 0) continue
            // first checks the current value before waiting, so an existing Consume, Complete or
            // Error ends the wait at once. Consume or Complete loops back to read the pool again.
            val next = stateFlow.first {
                it is NativePreloadState.Consume
                    || it is NativePreloadState.Complete
                    || it is NativePreloadState.Error
            }
            if (next is NativePreloadState.Error) {
                AdLogger.w("NativePreload[$queueKey]: pollOrAwait — all units failed, returning null")
                return null
            }
        }
    }

    /**
     * Đảm bảo đang load — rồi trả về ad từ pool.
     * **KHÔNG tiêu thụ** khỏi pool.
     * @return NativeAdWrapper hoặc null nếu all units thất bại
     */
    suspend fun getOrAwait(): HdtNativeAdWrapper? {
        AdLogger.d("NativePreload[$queueKey]: getOrAwait — waiting for ad...")
        while (true) {
            // peek does not remove the ad, so repeated calls can return the same wrapper.
            peek()?.let { return it }
            ensureLoading()
            if (manager.cachedCount > 0) continue
            val next = stateFlow.first {
                it is NativePreloadState.Consume
                    || it is NativePreloadState.Complete
                    || it is NativePreloadState.Error
            }
            if (next is NativePreloadState.Error) {
                AdLogger.w("NativePreload[$queueKey]: getOrAwait — all units failed, returning null")
                return null
            }
        }
    }

    // ── State queries ────────────────────────────────────────────────────────────

    fun isAvailable(): Boolean = manager.cachedCount > 0 || isInProcess()

    fun isInProcess(): Boolean = manager.isLoadingNow

    fun getBuffer(): List<HdtNativeAdWrapper> = manager.cachedAds

    fun count(): Int = manager.cachedCount

    fun maxSize(): Int = maxBufferSize

    // ── Callbacks ────────────────────────────────────────────────────────────────

    fun registerCallback(listener: HdtNativeListener) {
        callbacks.add(listener)
    }

    fun unregisterCallback(listener: HdtNativeListener) {
        callbacks.remove(listener)
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────────

    fun release() {
        // Listeners are dropped, the cache is invalidated and the cap goes back to 1 in both
        // places, leaving the state at None as on construction.
        callbacks.clear()
        manager.invalidateCache()
        maxBufferSize = 1
        manager.setMaxCached(1)
        _state.value = NativePreloadState.None
        AdLogger.d("NativePreload[$queueKey]: released")
    }

    // ── Internal ─────────────────────────────────────────────────────────────────

    private fun ensureLoading() {
        // A load starts only when the pool is empty and nothing is loading, so a second load is
        // not started over a running one.
        if (manager.cachedCount == 0 && !manager.isLoadingNow) {
            _state.value = NativePreloadState.Start
            manager.preload(appContext)
        }
    }
}
