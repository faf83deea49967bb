package com.pribevia.ads.admob

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.pribevia.ads.HdtAds
import com.pribevia.ads.revenue.RevenueTracker
import com.pribevia.ads.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps Google's User Messaging Platform (UMP) consent flow.
 *
 * Once a consent result is resolved, UMP's verdict is forwarded to
 * [HdtAds.isConsentGranted] and [HdtAds.initAdsNetwork] is called
 * before the caller's callback runs.
 *
 * ## Events
 *
 * Each lifecycle step is emitted as a [RevenueTracker] event:
 *
 *  -  `consent_requested` — about to call UMP
 *  -  `consent_result` — consent resolved, carries `result` + `granted`
 *
 * ## Revoking consent
 *
 * Call [reset] then [requestConsent] again to repopulate the consent form.
 */
object AdmobConsentManager {

    const val EVENT_CONSENT_REQUESTED = "consent_requested"
    const val EVENT_CONSENT_RESULT = "consent_result"

    enum class ConsentResult { OBTAINED, NOT_REQUIRED, ERROR }

    /**
     * Request consent from the user via UMP.
     *
     * @param isDebug Simulate EEA geography for testing. Always use `false` in production.
     * @param testDeviceHashedIds Hashed device IDs for debug simulation.
     * @param timeoutMs Safety net — if UMP doesn't call back within this window, we
     *   invoke [onResult] with [ConsentResult.ERROR] and still emit the
     *   `consent_result` telemetry. `0L` disables the timeout.
     * @param onResult Called once with the resolved [ConsentResult].
     */
    fun requestConsent(
        activity: Activity,
        isDebug: Boolean = false,
        testDeviceHashedIds: List<String> = emptyList(),
        timeoutMs: Long = 10_000L,
        onResult: (ConsentResult) -> Unit
    ) {
        // Logged before any UMP work, so every request has this event even when it later times
        // out.
        RevenueTracker.logEvent(EVENT_CONSENT_REQUESTED, Bundle())

        val main = Handler(Looper.getMainLooper())
        // The timeout, the form callback and the update-error callback can all fire; only the
        // first one reaches settle(), so onResult runs once.
        val fired = AtomicBoolean(false)
        var timeoutRunnable: Runnable? = null

        fun settleOnce(result: ConsentResult) {
            if (fired.compareAndSet(false, true)) {
                // timeoutRunnable is read when settleOnce runs, not when it is declared, so a
                // pending timeout is cancelled once UMP answers first.
                timeoutRunnable?.let { main.removeCallbacks(it) }
                settle(activity, result, onResult)
            }
        }

        if (timeoutMs > 0L) {
            // Runs on the main thread; a UMP callback arriving after this is ignored by the fired
            // flag.
            val r = Runnable {
                AdLogger.e("AdmobConsentManager: UMP timed out after ${timeoutMs}ms", tag = "Consent")
                settleOnce(ConsentResult.ERROR)
            }
            timeoutRunnable = r
            main.postDelayed(r, timeoutMs)
        }

        val paramsBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)

        if (isDebug) {
            // EEA debug geography makes UMP treat the listed test devices as needing consent, so
            // the form can be exercised outside the EEA.
            val debugSettingsBuilder = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            testDeviceHashedIds.forEach { debugSettingsBuilder.addTestDeviceHashedId(it) }
            paramsBuilder.setConsentDebugSettings(debugSettingsBuilder.build())
            AdLogger.d("AdmobConsentManager: debug mode — simulating EEA geography", tag = "Consent")
        }

        val consentInfo = UserMessagingPlatform.getConsentInformation(activity)

        consentInfo.requestConsentInfoUpdate(
            activity,
            paramsBuilder.build(),
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        AdLogger.e(
                            "AdmobConsentManager: form error: ${formError.message}",
                            tag = "Consent"
                        )
                        settleOnce(ConsentResult.ERROR)
                    } else {
                        // A form closed without error reports OBTAINED only for that status; every
                        // other status, including REQUIRED and UNKNOWN, is reported as
                        // NOT_REQUIRED.
                        val result = if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            ConsentResult.OBTAINED
                        } else {
                            ConsentResult.NOT_REQUIRED
                        }
                        AdLogger.d(
                            "AdmobConsentManager: result=$result " +
                                    "(status=${consentInfo.consentStatus})",
                            tag = "Consent"
                        )
                        settleOnce(result)
                    }
                }
            },
            { error ->
                AdLogger.e(
                    "AdmobConsentManager: update error: ${error.message}",
                    tag = "Consent"
                )
                settleOnce(ConsentResult.ERROR)
            }
        )
    }

    private fun settle(
        activity: Activity,
        result: ConsentResult,
        onResult: (ConsentResult) -> Unit
    ) {
        // granted comes from UMP's stored status, not from result, so an ERROR or timeout can
        // still grant consent if an earlier decision was saved.
        val granted = isConsentObtained(activity)
        RevenueTracker.logEvent(
            EVENT_CONSENT_RESULT,
            Bundle().apply {
                // Gives "obtained", "not_required" or "error"; granted is sent as the string
                // "true" or "false".
                putString("result", result.name.lowercase())
                putString("granted", granted.toString())
            }
        )
        // The lambda returns the value read above; it does not re-query UMP later.
        HdtAds.isConsentGranted = { granted }
        // The ad network is initialised on every outcome, including ERROR and timeout.
        HdtAds.initAdsNetwork()
        onResult(result)
    }

    /**
     * Synchronously check whether UMP currently considers consent
     * granted. Returns `true` only for [ConsentInformation.ConsentStatus.OBTAINED]
     * and [ConsentInformation.ConsentStatus.NOT_REQUIRED]; `false` for
     * [ConsentInformation.ConsentStatus.UNKNOWN] / [ConsentInformation.ConsentStatus.REQUIRED].
     */
    fun isConsentObtained(activity: Activity): Boolean {
        val status = UserMessagingPlatform.getConsentInformation(activity).consentStatus
        return status == ConsentInformation.ConsentStatus.OBTAINED ||
                status == ConsentInformation.ConsentStatus.NOT_REQUIRED
    }

    /**
     * Show the UMP Privacy Options form so the user can change their consent choice
     * after the initial dialog.
     *
     * The resulting consent state is forwarded to the ad SDK the same way
     * as in [requestConsent].
     */
    fun showPrivacyOptionsForm(activity: Activity, onResult: (ConsentResult) -> Unit) {
        // This path has no timeout and no once-guard; onResult runs each time UMP invokes this
        // callback.
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                AdLogger.e(
                    "AdmobConsentManager: privacy options error: ${formError.message}",
                    tag = "Consent"
                )
                settle(activity, ConsentResult.ERROR, onResult)
            } else {
                // Any close without error reports OBTAINED whatever the user chose; the real
                // choice reaches HdtAds only through granted.
                settle(activity, ConsentResult.OBTAINED, onResult)
            }
        }
    }

    /**
     * Reset the UMP consent state. The consent form will be shown the next time
     * [requestConsent] is called.
     */
    fun reset(activity: Activity) {
        // Clears only UMP's stored state; the value last set on HdtAds.isConsentGranted stays
        // until the next settle.
        UserMessagingPlatform.getConsentInformation(activity).reset()
        AdLogger.d("AdmobConsentManager: consent state reset", tag = "Consent")
    }
}
