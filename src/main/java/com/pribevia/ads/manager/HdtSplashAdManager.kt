package com.pribevia.ads.manager

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.SplashAdStep
import com.pribevia.ads.config.SplashAdType
import com.pribevia.ads.config.SplashConfig
import com.pribevia.ads.listener.HdtAppOpenListener
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger
import com.pribevia.ads.util.MainThreadUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Chains multiple splash ad steps in sequence on app open.
 *
 * Steps run in order: each step loads, then the chain advances on failure or on the step's
 * timeout. The first step to load wins. Interstitials/app-open take over the screen when shown;
 * native/banner winners are rendered by the host.
 *
 * ### How to use it
 *
 * 1. Build a [SplashConfig] and call [load] — the chain starts loading immediately and
 *    reports a [SplashResult] once.
 * 2. Call [show] to launch the winner; [show] then runs the next action.
 * 3. In `onResume`, call [onCheckShowWhenFail] to retry a loaded fullscreen winner or move on.
 *
 * Or call [runSplash], which wires all of the above to the host lifecycle.
 *
 * Always call [cancel] on screen exit.
 *
 * ### Thread model
 * [load], [cancel] and [onCheckShowWhenFail] marshal onto the main thread.
 */
object HdtSplashAdManager {

    private val TAG = "HdtSplashAdManager"

    /** Terminal result of the chain. */
    sealed class SplashResult {
        /** Chain yielded a ready ad; inspect [winningStep] / [winningKey] for which. */
        data class Ready(val type: SplashAdType) : SplashResult()

        /** No step succeeded (all failed, timed out, disabled, or ads unavailable). */
        object None : SplashResult()
    }

    /**
     * Starts as None, so collectors cannot tell "not loaded yet" from "no ad".
     */
    private val _result = MutableStateFlow<SplashResult>(SplashResult.None)

    /** Result of chain */
    val result: StateFlow<SplashResult> = _result.asStateFlow()

    /** The step that won (only meaningful once [result] is [SplashResult.Ready]). */
    var winningStep: SplashAdStep? = null
        /**
         * Cleared only by load. cancel leaves the last winner in place.
         */
        private set

    /** The placement key of the winning (cached) ad. */
    var winningKey: String? = null
        private set

    /**
     * True when the winning ad renders inside the host's own view tree (native/banner).
     *
     * False when:
     *  - there is no winner, or
     *  - the winner is a **fullscreen** ad (app-open/interstitial).
     */
    val isHostRendered: Boolean
        get() = winningStep?.type?.isHostRendered == true

    val isNativeReady: Boolean
        get() = winningStep?.type == SplashAdType.NATIVE


    private var steps: List<SplashAdStep> = emptyList()
    private var chainKey: String = ""

    /** Surfaces the result to the caller. Delivered on main thread; at most once per [load]. */
    private var onComplete: ((SplashResult) -> Unit)? = null

    /** Cancels whatever the CURRENT step is loading/holding. */
    private var cancelCurrent: (() -> Unit)? = null

    /** The current step's load timeout. Cancelled when the step resolves/advances/finishes. */
    private var stepTimeout: Runnable? = null

    /** Whole-chain timeout. Cancelled on complete. */
    private var globalTimeout: Runnable? = null

    /** The chain is single-shot: false = not yet finished, true = already delivered a [SplashResult]. */
    private val completed = AtomicBoolean(true) // start "done" until load

    /**
     * The lifecycle hook from the last `runSplash`: the Lifecycle we observe and the Observer
     * registered on it
     */
    private var lifecycleHook: Pair<Lifecycle, DefaultLifecycleObserver>? = null

    /**
     * Epoch counter — every completion path bumps it. Step callbacks capture the value at load
     * time and verify it on resume, which is the cheap way to discard callbacks that race with
     * timeouts.
     */
    @Volatile
    private var token: Int = 0

    /**
     * Wall-clock time (ms) when the chain started and the minimum splash duration — set by [load]; used to keep the splash visible for at least [minSplashDurationMs] so
     * it never flashes.
     */
    private var chainStartedAt: Long = 0L
    private var minSplashDurationMs: Long = 0L

    /**
     * Lets Java callers reach the object as a regular accessor.
     */
    @JvmStatic
    fun getInstance(): HdtSplashAdManager = this

    // ─── Chain control ────────────────────────────────────────────────────────

    /**
     * Begin the chain with [config]. [onComplete] is called once with the result.
     * Any previous chain is cancelled.
     */
    fun load(context: Context, config: SplashConfig, onComplete: (SplashResult) -> Unit) {
        MainThreadUtil.runOnMain {
            // Bumps the token and clears the old onComplete, so callbacks, a pending first-step
            // delay or a held win from the previous chain can no longer complete or advance this
            // one.
            cancel()
            val appContext = context.applicationContext

            this.onComplete = onComplete
            this.chainKey = config.key
            this.steps = config.steps()

            this.winningStep = null
            this.winningKey = null
            // Resets the flow so observers do not keep seeing the previous chain's Ready while
            // this one loads.
            _result.value = SplashResult.None
            // Must run before any early finish below, because finish only proceeds when it can
            // flip this flag from false to true. Otherwise the disabled and empty paths would
            // never deliver a result.
            completed.set(false)

            // Premium users and configs that disallow ads end the chain with None before any step
            // loads.
            if (!config.canShowAds() || HdtAds.isPremium()) {
                AdLogger.d("${config.key}: ads disabled — no splash ad", TAG)
                finish(SplashResult.None)
                return@runOnMain
            }
            if (steps.isEmpty()) {
                AdLogger.d("${config.key}: no steps configured", TAG)
                finish(SplashResult.None)
                return@runOnMain
            }

            // Set only after the early exits, so the disabled and empty paths finish without
            // waiting out the minimum duration.
            this.chainStartedAt = System.currentTimeMillis()
            this.minSplashDurationMs = config.minSplashDurationMs()

            val total = config.totalTimeoutMs()
            // Bumping the token discards the current step's late callbacks and timer. finish then
            // no-ops if the chain already completed.
            globalTimeout = MainThreadUtil.postDelayed(total) {
                AdLogger.w("${config.key}: total timeout after ${total}ms — giving up", TAG)
                token++
                stopCurrentStep()
                // Timed out — but if a step already WON, report it as ready; otherwise there is
                // no ad to show.
                finish(winningStep?.let { SplashResult.Ready(it.type) } ?: SplashResult.None)
            }

            val delay = config.firstStepDelayMs()
            // A cancel or restart during the first-step delay bumps the token and skips step 0.
            // runStep bumps the token again for its own callbacks.
            val startToken = token
            AdLogger.d("${config.key}: start ${steps.size} steps, total=${total}ms, delay=${delay}ms", TAG)
            if (delay > 0) {
                MainThreadUtil.postDelayed(delay) {
                    if (startToken == token) runStep(appContext, 0)
                }
            } else {
                runStep(appContext, 0)
            }
        }
    }

    /**
     * Show the winning ad over the host [activity], then run [onNextAction] once.
     * Host-rendered winner or no winner ⇒ straight to [onNextAction].
     */
    fun show(activity: Activity, onNextAction: () -> Unit) {
        // Created per call, so each show delivers onNextAction at most once, even if dismissed and
        // failed-to-show both fire.
        val shown = AtomicBoolean(false)
        val step = winningStep
        val key = winningKey
        if (step != null && key != null) {
            AdLogger.d("${chainKey}: showing ${step.type}", TAG)

            when (step.type) {
                SplashAdType.APP_OPEN -> {
                    HdtAds.appOpen(key).showSplash(activity, object : HdtAppOpenListener {
                        override fun onAppOpenDismissed() = showNext(shown, onNextAction)

                        override fun onAppOpenFailedToShow(error: String) {
                            AdLogger.w("${chainKey}: app-open failed to show — $error", TAG)
                            showNext(shown, onNextAction)
                        }
                    })
                }

                SplashAdType.INTERSTITIAL -> {
                    HdtAds.interstitial(key).show(activity, object : HdtInterstitialListener {
                        override fun onInterstitialDismissed() = showNext(shown, onNextAction)

                        override fun onInterstitialFailedToShow(error: String) {
                            AdLogger.w("${chainKey}: inter failed to show — $error", TAG)
                            showNext(shown, onNextAction)
                        }
                    }, false)
                }

                // Native and banner need no display step here; the host renders them, so the flow
                // moves straight on.
                SplashAdType.NATIVE, SplashAdType.BANNER -> {
                    // Host-rendered: UI already in viewTree, only proceed to next action
                    showNext(shown, onNextAction)
                }
            }
        } else {
            AdLogger.d("${chainKey}: show with no winner — straight to next action", TAG)
            showNext(shown, onNextAction)
        }
    }

    /**
     * Resume-side guard for the host:
     * ```
     * override fun onResume() {
     *     super.onResume()
     *     HdtSplashAdManager.getInstance().onCheckShowWhenFail(this) { nextNavigation.invoke() }
     * }
     * ```
     * If a fullscreen winner is loaded and the activity is alive, show it now; otherwise call
     * [onNextAction] after [delayMs], unless the chain was cancelled or restarted meanwhile.
     */
    fun onCheckShowWhenFail(activity: Activity, delayMs: Long = 1000L, onNextAction: () -> Unit) {
        MainThreadUtil.runOnMain {
            val shown = AtomicBoolean(false)
            val step = winningStep
            val key = winningKey
            // Host-rendered and missing winners never count as ready, so onCheckShowWhenFail only
            // ever re-shows app-open or interstitial ads.
            val isReady = when (step?.type) {
                null, SplashAdType.NATIVE, SplashAdType.BANNER -> false
                SplashAdType.APP_OPEN -> key != null && HdtAds.appOpen(key).isSplashLoaded
                SplashAdType.INTERSTITIAL -> key != null && HdtAds.interstitial(key).isLoaded
            }
            // Retry a not-yet-shown fullscreen winner.
            if (!activity.isFinishing && !activity.isDestroyed && isReady) {
                AdLogger.d("${chainKey}: check-when-fail → retrying ${step?.type} show", TAG)
                // Routed through the same shown flag as the delayed branch, so onNextAction runs
                // at most once per call.
                show(activity) { onCheckShowWhenFailNext(shown, onNextAction) }
            } else {
                AdLogger.d("${chainKey}: check-when-fail → nothing to show (winner=${step?.type}, ready=$isReady) — next in ${delayMs}ms", TAG)
                // A cancel or new load before delayMs elapses bumps the token and drops
                // onNextAction.
                val myToken = token
                MainThreadUtil.postDelayed(delayMs) {
                    if (myToken == token) onCheckShowWhenFailNext(shown, onNextAction)
                }
            }

        }
    }

    /**
     * Convenience: runs the WHOLE host splash flow, so the Activity only supplies [onProceed]
     * (and optionally the host-render callback).
     *
     * Internally it:
     *  - registers a lifecycle hook that calls [onCheckShowWhenFail] on resume once the chain has
     *    finished, and cancels the chain on destroy;
     *  - calls [load] with [config], then on the result:
     *      1. No winner               : proceeds.
     *      2. Host-rendered winner    : calls [onHostRender] with the winning step so the host
     *                                   can render it; proceeds if [onHostRender] is null.
     *      3. Fullscreen winner       : [show]s it and proceeds when it closes.
     *
     * [onProceed] runs at most once.
     */
    fun <A> runSplash(
        activity: A, config: SplashConfig,
        onHostRender: ((SplashAdStep) -> Unit)? = null,
        onProceed: () -> Unit,
    ) where A : Activity, A : LifecycleOwner {
        runSplash(activity, activity, config, onHostRender, onProceed)
    }

    /** Overload of [runSplash] for hosts whose lifecycle comes from a separate [LifecycleOwner]. */
    fun runSplash(
        activity: Activity, lifecycleOwner: LifecycleOwner, config: SplashConfig,
        onHostRender: ((SplashAdStep) -> Unit)? = null,
        onProceed: () -> Unit,
    ) {
        // Shared by the load result and the resume hook, so onProceed runs once whichever path
        // fires first.
        val proceeded = AtomicBoolean(false)
        var chainFinished = false

        fun proceed() {
            if (proceeded.compareAndSet(false, true)) MainThreadUtil.runOnMain(onProceed)
        }

        // Only the observer from the latest runSplash stays registered. An earlier host's hook is
        // removed first.
        detachLifecycleHook()

        val callback = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Nothing to do until the chain has finished, or once proceeded or host-rendered.
                if (!chainFinished || proceeded.get() || isHostRendered) return
                onCheckShowWhenFail(activity) { proceed() }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                detachLifecycleHook()
                // Clears onComplete as part of cancel, so the load callback below never runs for a
                // destroyed host.
                cancel()
            }
        }
        lifecycleHook = Pair(lifecycleOwner.lifecycle, callback)
        lifecycleOwner.lifecycle.addObserver(callback)

        load(activity, config) { result ->
            chainFinished = true
            val step = winningStep
            when {
                // If ALL ads fail --> Proceed
                result !is SplashResult.Ready -> proceed()

                // Host-rendered winner Invoke onHostRender with the won step
                isHostRendered && step != null -> {
                    if (onHostRender != null) onHostRender(step)
                    else proceed()
                }

                // Fullscreen (app-open/inter): show it, proceed when it closes
                else -> show(activity) { proceed() }
            }
        }
    }

    fun cancel() {
        MainThreadUtil.runOnMain {
            token++ // invalidate in-flight step callbacks
            stopCurrentStep()
            globalTimeout?.let { MainThreadUtil.cancel(it) }
            globalTimeout = null
            // Any finish still pending after this returns early without delivering.
            completed.set(true)
            onComplete = null
        }
    }

    // ─── Lifecycle hook ──────────────────────────────────

    /** Detach the registered lifecycle observer, if any. */
    private fun detachLifecycleHook() {
        val (lifecycle, observer) = lifecycleHook ?: run { lifecycleHook = null; return }
        lifecycle.removeObserver(observer)
        lifecycleHook = null
    }

    // ─── Internal chain ───────────────────────────────────────────────────────

    /**
     * Run step [index]. Invariant: exactly one step's resolution path (win, fail,
     * token bump, timeout) triggers [advance] per chain — enforced by the [token] check.
     */
    private fun runStep(context: Context, index: Int) {
        // Also reached when every remaining step was disabled or failed, which ends the chain with
        // None.
        if (index >= steps.size) {
            AdLogger.d("${chainKey}: steps drained — no ad", TAG)
            finish(SplashResult.None)
            return
        }

        val step = steps[index]
        val stepLabel = "step $index/${steps.size} ${step.type}"

        if (!step.enabled) {
            AdLogger.d("${chainKey}: $stepLabel → disabled, advancing", TAG)
            // Disabled steps bump no token and arm no timer. Consecutive disabled steps recurse,
            // one frame each, until an enabled step or the end of the list.
            runStep(context, index + 1)
            return
        }

        // New step: invalidate callbacks of any previous step.
        token++
        val myToken = token
        // Each step position gets a distinct key, e.g. chainKey "splash", index 1, INTERSTITIAL
        // gives "splash_1_INTERSTITIAL". winningKey stores it so show and onCheckShowWhenFail look
        // up the same placement.
        val key = "${chainKey}_${index}_${step.type}"
        AdLogger.d("${chainKey}: $stepLabel → loading ${step.adUnitId} (timeout ${step.timeoutMs}ms)", TAG)

        // Pull the plug if the step does not call back in time.
        stepTimeout = MainThreadUtil.postDelayed(step.timeoutMs) {
            // A resolved, advanced or cancelled step has already bumped the token, so a timer that
            // fires late does nothing.
            if (myToken != token) return@postDelayed
            AdLogger.w("${chainKey}: $stepLabel → timed out, advancing", TAG)
            advance(context, index)
        }

        when (step.type) {
            SplashAdType.NATIVE -> {
                // Native has no cancel hook. A late native callback is dropped by the token check
                // instead.
                cancelCurrent = null
                HdtAds.native(key, listOf(step.adUnitId)).load(context, object : HdtNativeListener {
                    override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) {
                        onStepLoaded(myToken, index, key)
                    }

                    override fun onNativeFailedToLoad(error: String) {
                        onStepFailed(context, myToken, index, error)
                    }
                })
            }

            SplashAdType.BANNER -> {
                val config = BannerConfig(
                    size = step.bannerSize
                )
                val manager = HdtAds.banner(key, listOf(step.adUnitId))
                cancelCurrent = manager::destroy
                manager.preload(context, config, object : HdtBannerListener {
                    override fun onBannerLoaded() {
                        onStepLoaded(myToken, index, key)
                    }

                    override fun onBannerFailedToLoad(error: String) {
                        onStepFailed(context, myToken, index, error)
                    }
                })
            }

            SplashAdType.INTERSTITIAL -> {
                val manager = HdtAds.interstitial(key, listOf(step.adUnitId))
                cancelCurrent = manager::cancel
                manager.load(context, object : HdtInterstitialListener {
                    override fun onInterstitialLoaded() {
                        onStepLoaded(myToken, index, key)
                    }

                    override fun onInterstitialFailedToLoad(error: String) {
                        onStepFailed(context, myToken, index, error)
                    }
                })
            }

            SplashAdType.APP_OPEN -> {
                // setSplashAdUnits returns the manager, which is then used both for cancelling and
                // for preloading.
                val manager = HdtAds.appOpen(key).setSplashAdUnits(listOf(step.adUnitId))
                cancelCurrent = manager::cancel
                manager.preloadSplash(context, object : HdtAppOpenListener {
                    override fun onAppOpenLoaded() {
                        onStepLoaded(myToken, index, key)
                    }

                    override fun onAppOpenFailedToLoad(error: String) {
                        onStepFailed(context, myToken, index, error)
                    }
                })
            }
        }
    }

    /**
     * The current step's ad loaded. Winner: record, stop all timers (ad objects stay
     * alive), publish [SplashResult.Ready].
     */
    private fun onStepLoaded(myToken: Int, index: Int, key: String) {
        MainThreadUtil.runOnMain {
            if (myToken != token) return@runOnMain
            // Bumping the token here turns this step's pending timeout and any duplicate loaded or
            // failed callback into no-ops, so a winner cannot also advance the chain.
            token++ // park remaining callbacks
            val step = steps[index]
            cancelCurrent = null // the winner's ad stays alive (its cancel or destroy would discard it)
            stopCurrentStep()
            globalTimeout?.let { MainThreadUtil.cancel(it) }
            globalTimeout = null

            winningStep = step
            winningKey = key
            AdLogger.i("${chainKey}: step $index/${steps.size} ${step.type} → loaded, wins", TAG)

            // Hold the win until the minimum splash duration has elapsed
            val remaining = minSplashDurationMs - (System.currentTimeMillis() - chainStartedAt)
            // Example: with a 2000 ms minimum and a win 1200 ms after start, remaining is 800 and
            // the result is held 800 ms. With a win at 2500 ms, remaining is negative and the
            // result is delivered at once.
            if (remaining <= 0) {
                finish(SplashResult.Ready(step.type))
            } else {
                AdLogger.d("${chainKey}: holding win ${remaining}ms for minimum splash duration", TAG)
                // globalTimeout is already cancelled, so only this delayed finish can complete the
                // chain during the hold. A cancel or new load bumps the token and drops the
                // result, and onComplete never fires.
                val winToken = token
                MainThreadUtil.postDelayed(remaining) {
                    // Skip if the chain was cancelled or restarted meanwhile.
                    if (winToken == token) finish(SplashResult.Ready(step.type))
                }
            }
        }
    }

    /** The current step failed to load. Stale callbacks (token mismatch) are ignored. */
    private fun onStepFailed(context: Context, myToken: Int, index: Int, error: String) {
        MainThreadUtil.runOnMain {
            if (myToken != token) return@runOnMain
            AdLogger.w("${chainKey}: step $index/${steps.size} ${steps[index].type} → failed ($error), advancing", TAG)
            advance(context, index)
        }
    }

    /** Move to the next step: bump the token (so late callbacks are discarded), cancel the current one. */
    private fun advance(context: Context, index: Int) {
        // Makes callbacks and the timer captured by the abandoned step stale before the next step
        // starts. runStep bumps again for the new step.
        token++ // park callbacks from the failed step
        stopCurrentStep()
        runStep(context, index + 1)
    }

    /** Cancel the current step: the step's timer stops and the installed closure cancels its own manager. */
    private fun stopCurrentStep() {
        stepTimeout?.let { MainThreadUtil.cancel(it) }
        stepTimeout = null
        cancelCurrent?.invoke()
        cancelCurrent = null
    }

    /** Deliver [res] exactly once — publish the flow, then the callback on the main thread. */
    private fun finish(res: SplashResult) {
        // Complete exactly once: the global timeout and a winner may race here.
        if (!completed.compareAndSet(false, true)) return
        // The flow is updated before the callback is posted, so collectors and the callback see
        // the same result.
        _result.value = res
        // Cleared before invoking so a second path cannot reuse it. cancel also nulls it, which
        // suppresses delivery for a cancelled chain.
        val callback = onComplete
        onComplete = null
        AdLogger.d("${chainKey}: complete → $res", TAG)
        MainThreadUtil.runOnMain { callback?.invoke(res) }
    }

    /** Proceed exactly once after [show], even if both onDismiss and onFailToShow fire. */
    private fun showNext(shown: AtomicBoolean, onNextAction: () -> Unit) {
        if (shown.compareAndSet(false, true)) MainThreadUtil.runOnMain(onNextAction)
    }

    /** Proceed exactly once after a check-when-fail decision. */
    private fun onCheckShowWhenFailNext(shown: AtomicBoolean, onNextAction: () -> Unit) {
        if (shown.compareAndSet(false, true)) MainThreadUtil.runOnMain(onNextAction)
    }

}
