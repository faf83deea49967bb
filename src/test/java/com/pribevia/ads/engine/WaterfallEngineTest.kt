/*
 * Drives WaterfallEngine directly with String ads, each equal to its unit id. Each unit's loader
 * answers fill, fail or nothing, and the test records the units tried, every callback, the winner,
 * the exhaustion reports and released ads. Callbacks are kept so tests can fire late answers after
 * the engine has moved on.
 */
package com.pribevia.ads.engine

import android.os.Looper
import com.pribevia.ads.model.HdtAdUnitConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WaterfallEngineTest {

    private val tried = mutableListOf<String>()
    /**
     * Holds each unit's callback, so a test can answer after a timeout or after exhaustion.
     */
    private val callbacks = mutableMapOf<String, WaterfallCallback<String>>()
    private var won: String? = null
    private val exhausted = mutableListOf<List<String>>()
    private val released = mutableListOf<String>()

    /** Runs a waterfall whose units answer as [answer] says: "fill", "fail" or nothing (silent). */
    private fun run(units: List<HdtAdUnitConfig>, answer: (String) -> String?) {
        // The factory turns each unit into its id, so tried, won and released can be compared as
        // plain ids.
        WaterfallEngine<String>("key", units).execute(
            factory = { it.adUnitId },
            loader = { ad, _, callback ->
                tried += ad
                callbacks[ad] = callback
                when (answer(ad)) {
                    "fill" -> callback.onLoaded(ad)
                    "fail" -> callback.onFailed("no fill")
                }
            },
            onSuccess = { ad, _ -> won = ad },
            onExhausted = { exhausted += it },
            cleanup = { released += it },
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun failedUnitHandsOnToTheNextAndDisabledUnitsAreSkipped() {
        // The disabled unit never reaches the loader; "a" fails and "b" wins.
        run(listOf(HdtAdUnitConfig("a"), HdtAdUnitConfig("off", enabled = false), HdtAdUnitConfig("b"))) {
            if (it == "a") "fail" else "fill"
        }
        assertEquals(listOf("a", "b"), tried)
        assertEquals("b", won)
        assertEquals(emptyList<List<String>>(), exhausted)
    }

    @Test
    fun silentUnitIsReleasedAfterItsTimeoutAndItsLateFillIgnored() {
        // "quiet" never answers, so "b" is tried only after UNIT_TIMEOUT_MS.
        run(listOf(HdtAdUnitConfig("quiet"), HdtAdUnitConfig("b"))) { if (it == "b") "fill" else null }
        assertEquals(listOf("quiet"), tried)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UNIT_TIMEOUT_MS))
        assertEquals(listOf("quiet", "b"), tried)
        assertEquals(listOf("quiet"), released)
        assertEquals("b", won)

        // A fill that arrives after the timeout must not replace the winner.
        callbacks.getValue("quiet").onLoaded("quiet")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("b", won)
    }

    @Test
    fun exhaustionIsReportedOnceWithEveryFailedUnit() {
        // Both units fail. A second failure from "b" and a timeout wait must not produce a second
        // exhaustion report, which lists both units.
        run(listOf(HdtAdUnitConfig("a"), HdtAdUnitConfig("b"))) { "fail" }
        callbacks.getValue("b").onFailed("again")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UNIT_TIMEOUT_MS))

        assertEquals(listOf(listOf("a", "b")), exhausted)
        assertNull(won)
    }
}
