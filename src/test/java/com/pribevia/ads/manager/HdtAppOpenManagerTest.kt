/*
 * Checks that each of HdtAppOpenManager's global switches blocks the automatic app-open show:
 * disabling resume for an activity class, skipping the next show, and the overall enable flag. The
 * test registers one slot, preloads a good unit, then calls showAdIfAvailable directly as the
 * foreground check and counts onAppOpenShowed. The switches are called on HdtAppOpenManager itself
 * rather than an instance, so tearDown puts them back for later tests.
 */
package com.pribevia.ads.manager

import android.app.Activity
import com.pribevia.ads.HdtAds
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.listener.HdtAppOpenListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HdtAppOpenManagerTest {

    @After
    fun tearDown() {
        HdtAppOpenManager.enableAppResumeWithActivity(Activity::class.java)
        HdtAppOpenManager.setEnabled(true)
    }

    /** The foreground check is the one ProcessLifecycleOwner's ON_START runs on each registered slot. */
    @Test
    fun globalSwitchesStopTheAutoShowUntilTheyAreLifted() {
        initWithAdmob()
        var shows = 0
        val manager = HdtAds.appOpen("scr_open_auto", listOf(GOOD_UNIT))
        manager.registerLifecycle(RuntimeEnvironment.getApplication(), object : HdtAppOpenListener {
            override fun onAppOpenShowed() { shows++ }
        })
        val screen = Robolectric.buildActivity(Activity::class.java).setup() // the app's current screen
        manager.preload(screen.get())
        idle()
        fun autoShow(): Int {
            HdtAppOpenManager.showAdIfAvailable()
            idle()
            return shows
        }

        HdtAppOpenManager.disableAppResumeWithActivity(Activity::class.java)
        assertEquals(0, autoShow())
        HdtAppOpenManager.enableAppResumeWithActivity(Activity::class.java)
        // skipNextShow holds back one check only: the final autoShow succeeds without anything
        // clearing it, so the skip was used up here.
        HdtAppOpenManager.skipNextShow()
        assertEquals(0, autoShow())
        HdtAppOpenManager.setEnabled(false)
        assertEquals(0, autoShow())
        HdtAppOpenManager.setEnabled(true)
        assertEquals(1, autoShow()) // the same ad, held back until now

        // Unregistering and tearing the screen down leaves no registered slot or live activity
        // behind for later tests.
        manager.unregisterLifecycle()
        screen.pause().stop().destroy()
        idle()
    }
}
