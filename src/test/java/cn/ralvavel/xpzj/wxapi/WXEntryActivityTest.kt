package cn.ralvavel.xpzj.wxapi

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    @Test
    fun theCallbackActivityGetsTheAppsConsentManagerAndCloses() {
        // Hilt injects the app-wide ConsentManager, which takes the intent; the screen never stays.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        assertNotNull(activity.runtime)
        assertTrue(activity.isFinishing)
    }
}
