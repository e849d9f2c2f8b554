package io.dortatia.connect.voicecall

import android.Manifest
import android.view.View
import android.widget.TextView
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.booking.bookAsSignedInUser
import io.dortatia.connect.booking.visaCard
import io.dortatia.connect.data.calls.CallState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.push.Pushes
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.voiceCall.view.VoiceCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The map button of the call screen shows the booked ride while the call goes on. */
@RunWith(RobolectricTestRunner::class)
class NextRideDuringCallTest {
    private val host = AppHost()
    private val pushes = Pushes(host)
    private val voiceCall get() = host.application.appComponent.provideAlarmNotifier()

    @Before fun setUp() {
        host.start()
        // The booked ride stays on its way to the pickup during the test.
        host.backend.bookings.stepMillis = 600_000
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
    }

    @After fun tearDown() = host.stop()

    /** Anna books the ride from Rathaus to Kurpark now, paying by card; the ride screen shows the driver the backend sent. */
    private fun book() = host.bookAsSignedInUser(visaCard).screen.let { screen ->
        assertTrue(screen.until(15_000) { screen.view<TextView>(R.id.typeface_driver).text.toString() == "Josef" })
    }

    /** The driver calls and Anna accepts from the notification: the launcher routes to the call screen. */
    private fun acceptedCall(): VoiceCallActivity {
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // What booking started is past.
        while (shadowOf(host.application).nextStartedActivity != null || shadowOf(host.application).nextStartedService != null) Unit
        pushes.deliver(mapOf("twi_message_type" to "twilio.voice.call", "twi_call_sid" to "CA42",
            "twi_from" to "client:driver-7", "twi_to" to "client:anna"))
        pushes.tap(pushes.notification("INCOMING_CALLS")!!.actions.first { it.title == "Accept" }.actionIntent)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(host.application).nextStartedActivity).setup().get()
        return (host.next(launcher) as VoiceCallActivity).also { assertTrue(host.waitFor { voiceCall.callState == CallState.CONNECTED }) }
    }

    @Test
    fun mapButtonDuringTheCallShowsTheBookedRide() {
        book()
        val call = acceptedCall()

        call.findViewById<View>(R.id.mapButton).performClick()
        val main = MainScreen(host, host.next(call) as MainScreenActivity)
        assertTrue(main.until { main.router.currentState == MainScreenState.RIDING_EXPERIENCE })
        assertTrue(main.until { main.view<View>(R.id.mainScreen_rideLayout).isShown })
        assertTrue(AppHost.texts(main.view<View>(R.id.mainScreen_rideLayout)).toString(),
            AppHost.texts(main.view<View>(R.id.mainScreen_rideLayout)).any { "Rathaus" in it })
        assertEquals(CallState.CONNECTED, voiceCall.callState)
    }
}
