package com.pribevia.ads.preload

import android.content.Context
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.HdtAdUnitConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Singleton quản lý preload Native.
 *
 * Queue key gồm danh sách adUnitId (đã sắp xếp) và layoutResId, nên các placement
 * dùng cùng adUnitId và cùng layout sẽ dùng chung một queue.
 */
object HdtNativePreload {

    /**
     * Map queueKey → executor preload của queue đó
     */
    private val executors = ConcurrentHashMap<String, NativePreloadExecutor>()

    /**
     * Map placementKey → queueKey
     */
    private val placementToQueue = ConcurrentHashMap<String, String>()

    /**
     * Ids are sorted so their order does not matter: ["b", "a"] with layout 5 gives "a,b_5", the
     * same key as ["a", "b"]. Duplicate ids are kept in the key.
     */
    private fun buildQueueKey(adUnitIds: List<String>, layoutResId: Int): String {
        return adUnitIds.sorted().joinToString(",") + "_" + layoutResId
    }

    private fun executor(placementKey: String, adUnitIds: List<String>, layoutResId: Int, context: Context): NativePreloadExecutor {
        val queueKey = buildQueueKey(adUnitIds, layoutResId)
        val isNew = !executors.containsKey(queueKey)

        // This overwrites any earlier mapping, so a placement called with other ids or another
        // layout moves to that queue. The old executor stays in the map until a release().
        placementToQueue[placementKey] = queueKey

        // Only the first caller for a queueKey builds the executor. Its id order and config list
        // are kept, and later callers' lists only select the key. The application context is
        // stored so the shared executor holds no Activity.
        val exec = executors.computeIfAbsent(queueKey) {
            NativePreloadExecutor(
                queueKey,
                adUnitIds.map { HdtAdUnitConfig(it) },
                context.applicationContext
            )
        }
        if (isNew) {
            AdLogger.d("HdtNativePreload: [$placementKey] → new queue '$queueKey'")
        } else {
            AdLogger.d("HdtNativePreload: [$placementKey] → sharing queue '$queueKey'")
        }
        return exec
    }

    private fun executorByPlacement(placementKey: String): NativePreloadExecutor? {
        // This returns null if the placement never went through executor() or was released.
        // Read-only calls therefore never create a queue.
        return placementToQueue[placementKey]?.let { executors[it] }
    }

    /**
     * Preload ad vào cache.
     *
     * @param adUnitIds Danh sách adUnitId.
     * @param bufferSize Kích thước buffer
     *                   Mặc định = 1
     * @param layoutResId Layout id
     */
    fun preload(context: Context, placementKey: String, adUnitIds: List<String>, bufferSize: Int = 1, layoutResId: Int = 0) {
        executor(placementKey, adUnitIds, layoutResId, context).preload(bufferSize)
    }

    /**
     * Lấy và xoá ad khỏi cache ngay lập tức
     * Trả về null nếu chưa có queue cho placementKey
     */
    fun pollAdNative(placementKey: String): HdtNativeAdWrapper? {
        return executorByPlacement(placementKey)?.poll()
    }

    /**
     * Lấy và xoá ad khỏi cache, **suspend tới hết timeout** nếu không có ad sẵn
     * Trả về null nếu timeout.
     * @param placementKey là key liên kết với queueKey
     * @param adUnitIds Danh sách adUnitId, dùng để tạo queueKey
     * @param timeoutMs Thời gian tối đa chờ đợi, sau thời gian này sẽ return null
     *                  Mặc định = 30000ms
     * @param layoutResId Layout id
     */
    suspend fun pollOrAwaitAdNative(context: Context, placementKey: String, adUnitIds: List<String>, timeoutMs: Long = 30_000L, layoutResId: Int = 0): HdtNativeAdWrapper? {
        // The timeout also covers creating the executor. The placement mapping stays after a
        // timeout and null is returned.
        return withTimeoutOrNull(timeoutMs) {
            executor(placementKey, adUnitIds, layoutResId, context).pollOrAwait()
        }
    }

    /**
     * Lấy ad từ cache mà không xoá khỏi cache
     * Trả về null nếu chưa có queue cho placementKey
     */
    fun getAdNative(placementKey: String): HdtNativeAdWrapper? {
        return executorByPlacement(placementKey)?.peek()
    }

    /**
     * Giải phóng vùng nhớ khi ad không còn sử dụng nữa
     * @param placementKey Key sử dụng khi [preload]
     * @param ad Ad muốn destroy
     */
    fun destroyAdNative(placementKey: String, ad: HdtNativeAdWrapper) {
        executorByPlacement(placementKey)?.destroyAd(ad)
    }

    /**
     * Lấy ad từ cache mà không xoá, **suspend tới hết timeout** nếu không có ad sẵn
     * Trả về null nếu timeout.
     * @param placementKey là key liên kết với queueKey
     * @param adUnitIds Danh sách adUnitId, dùng để tạo queueKey
     * @param timeoutMs Thời gian tối đa chờ đợi, sau thời gian này sẽ return null
     *                  Mặc định = 30000ms
     * @param layoutResId Layout id
     */
    suspend fun getOrAwaitAdNative(context: Context, placementKey: String, adUnitIds: List<String>, timeoutMs: Long = 30_000L, layoutResId: Int = 0): HdtNativeAdWrapper? {
        return withTimeoutOrNull(timeoutMs) {
            executor(placementKey, adUnitIds, layoutResId, context).getOrAwait()
        }
    }

    /**
     * Lấy StateFlow trạng thái của preload.
     * @param placementKey là key liên kết với queueKey
     * @param adUnitIds Danh sách adUnitId, dùng để tạo queueKey
     * @param layoutResId Layout id
     */
    fun getAdPreloadState(context: Context, placementKey: String, adUnitIds: List<String>, layoutResId: Int = 0): StateFlow<NativePreloadState> {
        return executor(placementKey, adUnitIds, layoutResId, context).stateFlow
    }

    /** Kiểm tra queue có ad sẵn sàng không */
    fun isPreloadAvailable(placementKey: String): Boolean {
        return executorByPlacement(placementKey)?.isAvailable() ?: false
    }

    /** Kiểm tra queue có đang tải ad không */
    fun isPreloadInProcess(placementKey: String): Boolean {
        return executorByPlacement(placementKey)?.isInProcess() ?: false
    }

    /** Lấy danh sách ad trong cache */
    fun getNativeAdBuffer(placementKey: String): List<HdtNativeAdWrapper> {
        return executorByPlacement(placementKey)?.getBuffer() ?: emptyList()
    }

    /** Lấy số lượng ad đã sẵn sàng trong cache */
    fun bufferCount(placementKey: String): Int {
        return executorByPlacement(placementKey)?.count() ?: 0
    }

    /**
     * Giải phóng queue của placementKey.
     * Mọi placementKey dùng chung queue này cũng bị gỡ và queue bị destroy.
     * @param placementKey là key liên kết với queueKey
     */
    fun release(placementKey: String) {
        // The map is checked first so that releasing an unknown or already released placement does
        // nothing.
        val queueKey = placementToQueue.remove(placementKey) ?: return
        // Every placement sharing this queue is unmapped before the executor goes. Their later
        // lookups return null or defaults until they are registered again.
        placementToQueue.entries.removeAll { it.value == queueKey }
        executors.remove(queueKey)?.release()
        // Queues that no placement maps to any more, left when a placement moved to another
        // queue, can be reached only here, so they go too.
        executors.keys.filter { it !in placementToQueue.values }.forEach { executors.remove(it)?.release() }
        AdLogger.d("HdtNativePreload: [$placementKey] → released queue '$queueKey'")
    }

    /** Trả về map placementKey → "count/maxSize" của queue tương ứng */
    fun bufferCountsAll(): Map<String, String> {
        return placementToQueue.keys.associateWith { key ->
            executorByPlacement(key)?.let { "${it.count()}/${it.maxSize()}" } ?: "0/0"
        }
    }

    /**
     * Đăng ký callback lắng nghe sự kiện của queue.
     */
    fun registerAdCallback(context: Context, placementKey: String, adUnitIds: List<String>, listener: HdtNativeListener, layoutResId: Int = 0) {
        // Registering a callback creates the queue if needed, so listeners can attach before
        // preload starts.
        executor(placementKey, adUnitIds, layoutResId, context).registerCallback(listener)
    }

    /**
     * Huỷ đăng ký callback lắng nghe sự kiện.
     * [registerAdCallback], [unregisterAdCallback]
     */
    fun unregisterAdCallback(placementKey: String, listener: HdtNativeListener) {
        executorByPlacement(placementKey)?.unregisterCallback(listener)
    }
}
