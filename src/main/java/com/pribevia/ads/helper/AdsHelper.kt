package com.pribevia.ads.helper

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.HdtAdConfig
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.MainThreadUtil
import com.pribevia.ads.util.NetworkUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base lifecycle-bound helper cho mọi format quảng cáo.
 *
 * @param Config kiểu config riêng theo format. Nếu là [HdtAdConfig] thì các flag
 *   `canShowAds` / `canReloadAds` của nó được áp dụng.
 * @param Param kiểu param cho [requestAds].
 * @param Listener kiểu listener riêng theo format.
 *
 * Helper tự đăng ký lifecycle observer trong `init`:
 * - `onResume` tăng [resumeCount] rồi post [onResumeReload] sau debounce.
 * - `onDestroy` tự gọi [cancel] và clear listeners.
 */
abstract class AdsHelper<Config, Param, Listener>(
    protected val activity: Activity,
    protected val lifecycleOwner: LifecycleOwner,
    val config: Config,
) : DefaultLifecycleObserver {

    /**
     * Copy-on-write, so a listener may unregister itself from inside invokeAdListener; iteration
     * runs over a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /** Số lần resume. */
    protected val resumeCount = AtomicInteger(0)

    /** Trạng thái active của helper. */
    protected val flagActive = AtomicBoolean(false)

    /** Thời điểm quảng cáo được hiển thị. */
    protected var timeShowAdImpression: Long = 0L

    /** Cờ cho phép user (publisher) bật/tắt reload. Initial = true. */
    var flagUserEnableReload: Boolean = true

    /** Hành vi view khi không có quảng cáo. Initial = [AdOptionVisibility.GONE]. */
    var adVisibility: AdOptionVisibility = AdOptionVisibility.GONE

    private var debugTag: String? = null

    private var pendingResumeReload: Runnable? = null

    /**
     * If the owner is already resumed, addObserver replays onResume here, so the fields onResume
     * touches must be declared above this block.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * With tag "home" the tag reads "SimpleName[home]"; without a tag, just the simple name.
     */
    protected val logTag: String
        get() = debugTag?.let { "${javaClass.simpleName}[$it]" } ?: javaClass.simpleName

    protected fun log(message: String) {
        AdLogger.d(message, logTag)
    }

    protected fun logInterruptExecute(what: String) {
        log("$what not execute because has called cancel()")
    }

    /**
     * A config that is not an HdtAdConfig leaves canShowAds and canReloadAds at true.
     */
    private val adConfig: HdtAdConfig? get() = config as? HdtAdConfig

    /** Giá trị hiện tại của [flagActive]. */
    fun isActiveState(): Boolean = flagActive.get()

    /** Flag `canShowAds` của config (mặc định true) và consent đã được cấp. */
    open fun canShowAds(): Boolean =
        (adConfig?.canShowAds ?: true) && HdtAds.isConsentGranted()

    /** [canShowAds] và thiết bị đang online. */
    open fun canRequestAds(): Boolean = canShowAds() && NetworkUtil.isOnline(activity)

    /** True khi config cho phép reload (mặc định true) và user flag cho phép. */
    fun canReloadAd(): Boolean = (adConfig?.canReloadAds ?: true) && flagUserEnableReload

    /** Hủy quảng cáo; được gọi tự động trong [onDestroy]. */
    abstract fun cancel()

    fun setTagForDebug(tag: String) {
        debugTag = tag
    }

    abstract fun requestAds(param: Param)

    fun registerAdListener(listener: Listener) {
        // A listener already registered (by equals) is not added twice, so it is invoked once per
        // event.
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterAdListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun unregisterAllAdListener() {
        listeners.clear()
    }

    /** Được gọi sau debounce khi resume. Default no-op. */
    protected open fun onResumeReload() {}

    override fun onResume(owner: LifecycleOwner) {
        resumeCount.incrementAndGet()
        // Each resume replaces the previous pending reload, so quick resume/pause cycles within
        // 300 ms never reach onResumeReload.
        cancelPendingResumeReload()
        pendingResumeReload = MainThreadUtil.postDelayed(RESUME_RELOAD_DEBOUNCE_MS) {
            // Cleared before running, so a later pause or destroy does not try to cancel a
            // runnable that already ran.
            pendingResumeReload = null
            onResumeReload()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        cancelPendingResumeReload()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Cancelled first so no delayed onResumeReload can fire after cancel().
        cancelPendingResumeReload()
        cancel()
        listeners.clear()
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    private fun cancelPendingResumeReload() {
        pendingResumeReload?.let(MainThreadUtil::cancel)
        pendingResumeReload = null
    }

    /** Invoke mỗi listener, swallow exception để 1 listener lỗi không break tới cái khác. */
    protected fun invokeAdListener(action: (Listener) -> Unit) {
        listeners.forEach {
            // Only the failing listener's call is skipped; the remaining listeners still run.
            runCatching { action(it) }.onFailure { e ->
                AdLogger.w("listener threw: ${e.message}", logTag)
            }
        }
    }

    private companion object {
        const val RESUME_RELOAD_DEBOUNCE_MS = 300L
    }
}
