/*
 * Tests the dialog that asks whether to share usage data: which answer switches analytics on or
 * off, whether tracking follows, and whether the answer is kept. Each test signs in as a guest,
 * waits for the dialog, taps one answer and reads the app's analytics controller. The "Share" test
 * also finishes the screen and opens it again, to check the answer outlives the activity.
 */
package io.dortatia.connect.cards

import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "Share usage data?" dialog on the main screen; the answer is kept and sets tracking. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsConsentTest {
    private val host = AppHost()
    private val analytics get() = host.application.appComponent.analyticsController()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * until draws 16 ms frames for up to ten seconds and returns false instead of throwing when it
     * times out, so callers wrap it in assertTrue.
     */
    private fun MainScreen.consentAsked() =
        until { host.latestDialog()?.let { "Share usage data?" in AppHost.texts(it) } == true }

    @Test
    fun sharingSwitchesTrackingOnAndIsNotAskedAgain() {
        val screen = MainScreen.asGuest(host)
        assertTrue(screen.consentAsked())
        // Before any answer, tracking is off.
        assertFalse(analytics.isTrackingEnabled())

        screen.answer("Share")
        assertTrue(analytics.isAnalyticsSwitchedOn())

        screen.activity.finish()
        val again = MainScreen.open(host)
        // Sixty-two 16 ms frames give a second dialog time to appear; null afterwards means the
        // question was not asked again.
        again.settle(1_000)
        assertNull(host.latestDialog())
        assertTrue(analytics.isTrackingEnabled())
    }

    @Test
    fun notNowKeepsTrackingOffAndIsKeptAsAnAnswer() {
        val screen = MainScreen.asGuest(host)
        assertTrue(screen.consentAsked())
        screen.answer("Not now")

        assertTrue(analytics.isAnalyticsSwitchedOff())
        assertFalse(analytics.isTrackingEnabled())
    }
}
