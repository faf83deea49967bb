/*
 * Holds process-wide app-open settings and passes each call on to every AppOpenAdManager that
 * HdtAds.appOpenManagers() returns. The setters first record their value (enabled flag,
 * skip-on-click flag, set of excluded activities) and then forward it, so applyGlobals can replay
 * the stored values onto a slot registered later. Action calls such as showAdIfAvailable,
 * skipNextShow and cancelAll are forwarded only and never stored. Every method that reads or
 * writes the stored settings is @Synchronized on this object, so updates and replays run one at a
 * time.
 */
package com.pribevia.ads.manager

import android.app.Activity
import com.pribevia.ads.HdtAds
import com.pribevia.ads.util.AdLogger

/**
 * Global App Open Ad manager.
 * Delegates to the App Open slots' [AppOpenAdManager] instances.
 * Config-setter operations are broadcast to all slots; action operations
 * (show, disable/enable) call across all slots.
 *
 * Call [applyGlobals] after registering each slot to ensure settings
 * made before the slot existed are applied.
 */
object HdtAppOpenManager {
    private const val TAG = "HdtAppOpenManager"

    @JvmStatic
    fun getInstance(): HdtAppOpenManager = this

    /**
     * Null means never set, so applyGlobals leaves a new slot's own default alone instead of
     * forcing a value on it.
     */
    private var globalEnabled: Boolean? = null
    private var globalSkipOnAdClick: Boolean? = null
    private val disabledActivities = mutableSetOf<Class<out Activity>>()

    /** Apply current global settings to a single slot manager. */
    @Synchronized
    internal fun applyGlobals(manager: AppOpenAdManager) {
        globalSkipOnAdClick?.let { manager.setSkipOnAdClick(it) }
        disabledActivities.forEach { manager.disableAppResumeWithActivity(it) }
        globalEnabled?.let { manager.setEnabled(it) }
    }

    /**
     * The slot list is queried again on every call rather than cached here.
     */
    private fun slots(): Collection<AppOpenAdManager> = HdtAds.appOpenManagers()

    @Synchronized
    fun showAdIfAvailable() {
        AdLogger.d("showAdIfAvailable (${slots().size} slots)", TAG)
        slots().forEach { it.showAdIfAvailable() }
    }

    @Synchronized
    @JvmOverloads
    fun disableAdResumeByClickAction(disable: Boolean = true) {
        AdLogger.d("disableAdResumeByClickAction($disable)", TAG)
        globalSkipOnAdClick = disable
        slots().forEach { it.setSkipOnAdClick(disable) }
    }

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        AdLogger.d("setEnabled($enabled)", TAG)
        globalEnabled = enabled
        slots().forEach { it.setEnabled(enabled) }
    }

    /**
     * Goes through setEnabled, so it is synchronized and also updates globalEnabled for slots
     * registered later.
     */
    fun disableAppResume() = setEnabled(false)

    fun enableAppResume() = setEnabled(true)

    @Synchronized
    fun disableAppResumeWithActivity(vararg activityClasses: Class<out Activity>) {
        AdLogger.d("disableAppResumeWithActivity(${activityClasses.joinToString { it.simpleName }})", TAG)
        disabledActivities.addAll(activityClasses)
        slots().forEach { m -> activityClasses.forEach { m.disableAppResumeWithActivity(it) } }
    }

    @Synchronized
    fun enableAppResumeWithActivity(vararg activityClasses: Class<out Activity>) {
        AdLogger.d("enableAppResumeWithActivity(${activityClasses.joinToString { it.simpleName }})", TAG)
        // Dropping the classes from the stored set stops applyGlobals from disabling them on slots
        // registered later. Existing slots are re-enabled for these activities just below.
        disabledActivities.removeAll(activityClasses.toSet())
        slots().forEach { m -> activityClasses.forEach { m.enableAppResumeWithActivity(it) } }
    }

    @Synchronized
    fun skipNextShow() {
        AdLogger.d("skipNextShow (${slots().size} slots)", TAG)
        slots().forEach { it.skipNextShow() }
    }

    @Synchronized
    fun cancelAll() {
        AdLogger.d("cancelAll (${slots().size} slots)", TAG)
        slots().forEach { it.cancel() }
    }
}
