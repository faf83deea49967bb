/*
 * Checks AdsDebugger's reports after AdMob init, an interstitial preload whose first unit fails,
 * and a native preload of one ad. The report covers SDK status and registered networks, each unit
 * the waterfall tried with its outcome, and the full-screen and native queue lines.
 */
package com.pribevia.ads.debug

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.R
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.model.AdType
import com.pribevia.ads.preload.HdtNativePreload
import com.pribevia.ads.preload.HdtPreload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsDebuggerTest {

    @Test
    fun reportNamesNetworksTheUnitsTriedAndThePreloadQueues() {
        initWithAdmob()
        val app = RuntimeEnvironment.getApplication()
        val status = AdsDebugger.sdkStatus()
        assertTrue(status.initialized)
        assertEquals(setOf(AdNetwork.ADMOB), status.registeredNetworks)

        // The failing unit is first, so the waterfall log shows a fallback.
        HdtPreload.configure("dbg_inter", AdType.INTERSTITIAL, listOf(BAD_UNIT, GOOD_UNIT)).warmUp("dbg_inter", app)
        // Asks for a native pool of 1 with the library's default AdMob native layout.
        HdtNativePreload.preload(app, "dbg_native", listOf("ca-app-pub-1234567890/1216"), 1, R.layout.hdt_default_native_admob)
        idle()
        assertEquals(
            listOf("$BAD_UNIT:LOADING", "$BAD_UNIT:FAILED", "$GOOD_UNIT:LOADING", "$GOOD_UNIT:SUCCESS"),
            AdsDebugger.waterfallLog("dbg_inter").map { "${it.adUnitId}:${it.status}" }
        )
        // The whole report is passed as the assert message, so a failure shows what was actually
        // printed.
        assertTrue(AdsDebugger.preloadStatus(), "dbg_inter → READY" in AdsDebugger.preloadStatus())
        val queues = AdsDebugger.queueStatus()
        assertTrue(queues, "[full-screen] dbg_inter → queue=1/1 (READY)" in queues)
        assertTrue(queues, "[native]      dbg_native → pool=1/1" in queues)
    }
}
