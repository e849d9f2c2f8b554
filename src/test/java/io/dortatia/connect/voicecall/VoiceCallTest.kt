/*
 * Drives the app's incoming-call flow on the Robolectric host. Each test delivers Twilio push data
 * through Pushes, reads or taps the notification it raises, and checks the call state held by the
 * object that appComponent.provideAlarmNotifier() returns. Screens are reached the way the app
 * reaches them: openedCallScreen expects the next started activity to be LauncherActivity, builds
 * it, and follows it with AppHost.next to the VoiceCallActivity it starts. host.start() must run
 * before any push or screen work. tearDown stops the host so the backend and booking updates end
 * with each test. Microphone permission is granted only in the tests that need it, so the others
 * cover the refused path.
 */
package io.dortatia.connect.voicecall

import android.Manifest
import android.app.Notification
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import io.dortatia.connect.cards.answer
import io.dortatia.connect.data.calls.CallState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.push.Pushes
import io.dortatia.connect.push.Pushes.Companion.actionTitles
import io.dortatia.connect.push.Pushes.Companion.text
import io.dortatia.connect.push.Pushes.Companion.title
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.voiceCall.view.VoiceCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * A Twilio call push handed to the app's FirebaseMessagingService, the call
 * notification it raises and the call screen, reached through LauncherActivity's voice-call route.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceCallTest {
    private val host = AppHost()
    private val pushes = Pushes(host)
    /**
     * This is read through a getter on each use, so it comes from the app component only after
     * setUp has started the host.
     */
    private val voiceCall get() = host.application.appComponent.provideAlarmNotifier()
    private val audioManager get() = host.application.getSystemService(AudioManager::class.java)

    @Before fun setUp() {
        // This runs first because it points the app at the backend and installs Play services and
        // the key store before anything else.
        host.start()
        // A phone: earpiece, loudspeaker and a ringtone to play.
        shadowOf(host.application.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(host.application.packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true)
        // Only a built-in speaker is listed as an output device.
        shadowOf(audioManager).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()))
        // Every media source gets a 30-second duration and no preparation delay, so the ringtone's
        // MediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
    }

    @After fun tearDown() = host.stop()

    /**
     * Every push carries the same call sid CA42, so a "twilio.voice.cancel" sent later carries the
     * sid of the invite before it.
     */
    private fun invite(type: String = "twilio.voice.call") = pushes.deliver(
        mapOf("twi_message_type" to type, "twi_call_sid" to "CA42", "twi_from" to "client:driver-7", "twi_to" to "client:anna")
    )

    /**
     * single() throws unless exactly one notification is posted, so each use also checks that the
     * call notification is the only one.
     */
    private fun callNotification() = pushes.notifications().single()

    /**
     * first throws if no action has this title, which fails the test at the tap.
     */
    private fun tap(action: String) = pushes.tap(callNotification().actions.first { it.title == action }.actionIntent)

    /** The launcher the call service opened, and the screen it routes to. */
    private fun openedCallScreen(): VoiceCallActivity {
        // nextStartedActivity takes the activity off Robolectric's queue, so a second call would
        // see the next one or null.
        val intent = shadowOf(host.application).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // next waits up to 10 s for the launcher to start another activity. The cast fails if next
        // returns null or some other activity.
        return host.next(launcher) as VoiceCallActivity
    }

    /** Accepted while the app is in the foreground (its launcher on screen), so the call screen opens. */
    private fun acceptedCall(whileRinging: (Notification) -> Unit = {}): VoiceCallActivity {
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The launcher on screen puts the app in the foreground.
        host.launch()
        // The launcher's own start is cleared, so openedCallScreen reads the activity started by
        // Accept.
        shadowOf(host.application).clearNextStartedActivities()
        invite()
        // The callback sees the notification while it still rings, before Accept is tapped.
        whileRinging(callNotification())
        tap("Accept")
        // waitFor idles the main looper for up to 10 s until the call connects.
        return openedCallScreen().also { assertTrue(host.waitFor { voiceCall.callState == CallState.CONNECTED }) }
    }

    private fun VoiceCallActivity.timer() = findViewById<Chronometer>(R.id.callTimer)

    @Test
    fun incomingCallPushRingsAndAcceptingOpensConnectedCallWithRunningTimer() {
        val screen = acceptedCall { ringing ->
            assertEquals("INCOMING_CALLS", ringing.channelId)
            assertEquals("Call from your driver", ringing.title())
            assertEquals("Incoming call", ringing.text())
            assertEquals(listOf("Accept", "Decline"), ringing.actionTitles())
        }
        assertEquals(View.VISIBLE, screen.timer().visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.acceptCallButton).visibility)
        // The timer is started and counts from the call's start. (Its text does not tick here:
        // Robolectric reports this window's visibility as GONE, which keeps a Chronometer still.)
        val started = Chronometer::class.java.getDeclaredField("mStarted").apply { isAccessible = true }
        assertTrue(started.getBoolean(screen.timer()))
        // idleFor moves Robolectric's clock forward 3 s. With base b set at start, elapsedRealtime
        // is then at least b + 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(SystemClock.elapsedRealtime() - screen.timer().base >= 3_000)
        // Once the call connects, the same notification is updated from ringing to the ongoing
        // call, with End call as its only action.
        assertEquals("Ongoing call", callNotification().text())
        assertEquals(listOf("End call"), callNotification().actionTitles())
    }

    @Test
    fun callScreenMutesRoutesToSpeakerAndEndsTheCall() {
        val screen = acceptedCall()
        val mute = screen.findViewById<View>(R.id.muteButton)
        mute.performClick()
        assertTrue(audioManager.isMicrophoneMute)
        assertEquals("Microphone muted", mute.contentDescription)

        screen.findViewById<View>(R.id.speakerButton).performClick()
        val picker = host.latestDialog()!!
        // Only the first two texts are compared. Any texts the dialog shows after them are not
        // checked.
        assertEquals(listOf("Phone", "Speaker"), AppHost.texts(picker).take(2))
        picker.findViewById<RadioGroup>(R.id.radioGroup).children.first { (it as RadioButton).text == "Speaker" }.performClick()
        // android.R.id.button1 is the dialog's positive button, which applies the selected radio
        // button.
        picker.findViewById<Button>(android.R.id.button1).performClick()
        // Speaker routing is awaited, not asserted at once, because it may happen only after the
        // main looper runs.
        assertTrue(host.waitFor { audioManager.isSpeakerphoneOn })
        assertEquals("Speaker selected", screen.findViewById<View>(R.id.speakerButton).contentDescription)

        screen.findViewById<View>(R.id.endCallButton).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(CallState.DISCONNECTED, voiceCall.callState)
        assertTrue(pushes.notifications().isEmpty())
        // Ending the call also turns the microphone mute off again.
        assertFalse(audioManager.isMicrophoneMute)
    }

    @Test
    fun cancelledInviteRemovesTheNotification() {
        invite()
        assertEquals(1, pushes.notifications().size)

        // The cancel removes the notification and leaves the call DISCONNECTED.
        invite("twilio.voice.cancel")
        assertTrue(pushes.notifications().isEmpty())
        assertEquals(CallState.DISCONNECTED, voiceCall.callState)
    }

    @Test
    fun declineFromNotificationOrRingingCallScreenRejectsAndRemovesIt() {
        invite()
        tap("Decline")
        assertEquals(CallState.REJECTED, voiceCall.callState)
        assertTrue(pushes.notifications().isEmpty())

        // A second invite after the decline checks the other way to decline: from the ringing call
        // screen opened by the notification's content intent.
        invite()
        pushes.tap(callNotification().contentIntent)
        val screen = openedCallScreen()
        // On a ringing call the end button's label reads Decline.
        assertEquals("Decline", screen.findViewById<TextView>(R.id.endCallText).text.toString())
        screen.findViewById<View>(R.id.endCallButton).performClick()
        assertEquals(CallState.REJECTED, voiceCall.callState)
        assertTrue(pushes.notifications().isEmpty())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun acceptedWhileTheAppIsInTheBackgroundKeepsTheNotificationAsTheWayIn() {
        // No host.launch here, so the app has no activity on screen and stays in the background.
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        invite()
        tap("Accept")
        assertTrue(host.waitFor { voiceCall.callState == CallState.CONNECTED })
        // While the app is in the background, accepting starts no activity, and the notification
        // stays the way into the call.
        assertEquals(null, shadowOf(host.application).nextStartedActivity)
        assertEquals(listOf("End call"), callNotification().actionTitles())
    }

    @Test
    fun tappingTheNotificationOpensRingingCallScreenWhereAcceptConnects() {
        shadowOf(host.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        invite()
        pushes.tap(callNotification().contentIntent)
        val screen = openedCallScreen()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.acceptCallButton).visibility)

        screen.findViewById<View>(R.id.acceptCallButton).performClick()
        assertTrue(host.waitFor { voiceCall.callState == CallState.CONNECTED })
        assertEquals(View.VISIBLE, screen.timer().visibility)
        assertEquals(listOf("End call"), callNotification().actionTitles())
    }

    @Test
    fun acceptWithoutMicrophonePermissionKeepsRingingAndOpensCallScreen() {
        // No RECORD_AUDIO permission is granted in this test, so Accept cannot connect.
        invite()
        tap("Accept")

        val screen = openedCallScreen()
        assertEquals(CallState.INCOMING, voiceCall.callState)
        // Without the permission, the notification moves to the LOW_PRIORITY channel while the
        // call still rings.
        assertEquals("LOW_PRIORITY", callNotification().channelId)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.acceptCallButton).visibility)
    }

    @Test
    fun acceptOnCallScreenWithMicrophoneRefusedRejectsAndOpensMainScreen() {
        invite()
        pushes.tap(callNotification().contentIntent)
        val screen = openedCallScreen()
        // The permission is still missing, so Accept on the screen rejects the call instead of
        // connecting it.
        screen.findViewById<View>(R.id.acceptCallButton).performClick()

        assertEquals(CallState.REJECTED, voiceCall.callState)
        assertTrue(pushes.notifications().isEmpty())
        assertTrue(screen.isFinishing)
        // No main screen was open: the one the call screen opens takes the rejection and asks.
        val main = MainScreen(host, host.next(screen) as MainScreenActivity)
        // The main screen asks about the refused microphone. Answering "Open settings" starts the
        // app's details page in system settings.
        main.answer("Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main.activity).nextStartedActivity.action)
    }

    @Test
    fun mapButtonShowsMainScreenWhileTheCallGoesOn() {
        val screen = acceptedCall()
        screen.findViewById<View>(R.id.mapButton).performClick()

        assertTrue(screen.isFinishing)
        val main = host.next(screen) as MainScreenActivity
        // The main screen is started with the show_next_ride extra, while the call stays connected
        // behind it.
        assertEquals("show_next_ride", main.intent.getStringExtra("intent_extra_key"))
        assertEquals(CallState.CONNECTED, voiceCall.callState)
        assertEquals(listOf("End call"), callNotification().actionTitles())
    }
}
