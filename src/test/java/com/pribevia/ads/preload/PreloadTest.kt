/*
 * Checks two preloading helpers against the AdMob test setup. HdtPreload is configured per
 * placement through chained configure calls, then warmUpAll loads each one; hasReady, queueCount
 * and statusAll show a filling placement reaching its cached limit and a failing one retrying
 * before it fails. HdtNativePreload keeps a buffer of native ads per key whose state goes from
 * Start to Complete. Polling one ad out starts a refill back to the buffer size.
 */
package com.pribevia.ads.preload

import android.os.Looper
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.R
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.PreloadConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreloadTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun warmUpAllFillsTheQueueAndAFailingPlacementIsRetriedThenFailed() {
        initWithAdmob()
        HdtPreload.configure("pre_inter", AdType.INTERSTITIAL, listOf(GOOD_UNIT), PreloadConfig(maxCached = 2))
            .configure("pre_bad", AdType.INTERSTITIAL, listOf(BAD_UNIT), PreloadConfig(retryCount = 2))
        HdtPreload.warmUpAll(app)
        idle()
        assertTrue(HdtPreload.hasReady("pre_inter"))
        assertEquals(2, HdtPreload.queueCount("pre_inter"))
        // States are sampled after the first failure and after each 2 s step. With retryCount 2
        // the placement stays LOADING through the first retry and reads FAILED after the second.
        val states = mutableListOf(HdtPreload.statusAll()["pre_bad"])
        repeat(2) { // each retry is posted 2 s after the failure
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            states += HdtPreload.statusAll()["pre_bad"]
        }
        assertEquals(listOf(PreloadState.LOADING, PreloadState.LOADING, PreloadState.FAILED), states)
        assertEquals(PreloadState.READY, HdtPreload.statusAll()["pre_inter"])
        assertFalse(HdtPreload.hasReady("pre_bad"))
    }

    @Test
    fun nativePreloadFillsTheBufferHandsOneOutAndRefills() {
        initWithAdmob()
        val ids = listOf("ca-app-pub-1234567890/1215") // a filling unit of this test's own queue
        val layout = R.layout.hdt_default_native_admob
        val state = HdtNativePreload.getAdPreloadState(app, "pre_native", ids, layout)
        HdtNativePreload.preload(app, "pre_native", ids, bufferSize = 2, layoutResId = layout)
        // The state is already Start when preload returns, before idle runs the loads.
        assertEquals(NativePreloadState.Start, state.value)
        idle()
        assertEquals(NativePreloadState.Complete, state.value)
        assertEquals(2, HdtNativePreload.bufferCount("pre_native"))

        val ad = HdtNativePreload.pollAdNative("pre_native")!!
        assertEquals(1, HdtNativePreload.bufferCount("pre_native"))
        assertTrue(HdtNativePreload.isPreloadInProcess("pre_native")) // the refill
        idle()
        assertEquals(NativePreloadState.Complete, state.value)
        assertEquals(2, HdtNativePreload.bufferCount("pre_native"))
        // The polled ad is not among the refilled ones, and the test destroys it itself through
        // destroyAdNative.
        assertFalse(ad in HdtNativePreload.getNativeAdBuffer("pre_native"))
        HdtNativePreload.destroyAdNative("pre_native", ad)
    }
}
