/*
 * Checks the prompt shown after a call is rejected for lack of microphone permission. The alarm
 * notifier's rejection report drives it, and its "Open settings" button must start the system
 * app-details screen. The second test stacks the prompt over the still-open consent dialog and
 * checks that each dialog keeps its own answer. Tapping the consent dialog's Share must not start
 * another activity.
 */
package io.dortatia.connect.cards

import android.provider.Settings
import android.view.View
import android.widget.Button
import io.dortatia.connect.booking.dialogs
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A call the passenger could not take because the app may not use the microphone. The
 * call itself is the voice part's; here the call screen's report of it (as ActiveCallPresenter
 * sends it when the permission is refused) reaches the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class MicrophonePromptTest {
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    @Test
    fun callRejectedForMissingMicrophoneOffersTheAppSettings() {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val screen = MainScreen.open(host)
        // The consent dialog is answered first, so the next latest dialog can only be the
        // microphone prompt.
        screen.closeDialog("Not now")

        host.application.appComponent.provideAlarmNotifier().notifyCallRejectedByReceiver(false)
        assertTrue(screen.until { host.latestDialog()?.let { "Open settings" in AppHost.texts(it) } == true })
        screen.closeDialog("Open settings")

        val settings = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // App-details settings take the app as a "package:" URI, built here from the application's
        // own package name.
        assertEquals("package:${host.application.packageName}", settings.dataString)
    }

    @Test
    fun promptOverTheConsentDialogLeavesTheConsentItsOwnAnswer() {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val screen = MainScreen.open(host)
        // singleOrNull returns null both when no dialog and when more than one dialog carries the
        // question, so the wait also fails if the question appears twice.
        fun consent() = screen.dialogs().singleOrNull { "Share usage data?" in AppHost.texts(it) }
        assertTrue(screen.until { consent() != null })

        host.application.appComponent.provideAlarmNotifier().notifyCallRejectedByReceiver(false)
        // closeDialog searches only the latest dialog, which is now the prompt lying over the
        // consent dialog.
        screen.closeDialog("Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.activity).nextStartedActivity.action)

        // The search runs in the consent dialog's own window, not the latest one. single throws
        // unless exactly one Button reads exactly "Share", so a partial match such as a longer
        // label does not count.
        arrayListOf<View>().also { consent()!!.window!!.decorView.findViewsWithText(it, "Share", View.FIND_VIEWS_WITH_TEXT) }
            .single { it is Button && it.text.toString() == "Share" }.performClick()
        screen.settle()
        assertTrue(host.application.appComponent.analyticsController().isAnalyticsSwitchedOn())
        // The settings intent was already taken off the queue above, so null means tapping Share
        // started nothing further.
        assertNull(shadowOf(screen.activity).nextStartedActivity)
    }
}
