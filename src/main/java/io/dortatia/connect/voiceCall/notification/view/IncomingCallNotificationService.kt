/*
 * Runs the call notification as a foreground service, with a presenter deciding what it shows.
 * Taps on the notification and its buttons come back as intents to this same service.
 * onStartCommand turns each action into the matching presenter call. The presenter answers through
 * the CallNotificationView methods. Each start method builds a fresh notification on the high or
 * low priority channel and posts it with startForeground; stopForegroundNotification removes it.
 * Observation runs from onCreate to onDestroy, after injection and channel setup.
 */
package io.dortatia.connect.voiceCall.notification.view

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.twilio.voice.CallInvite
import io.dortatia.connect.base.ConnectApplication
import io.dortatia.connect.freyung.R
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.voiceCall.notification.di.NotificationComponent
import io.dortatia.connect.voiceCall.notification.di.NotificationComponentModule
import io.dortatia.connect.voiceCall.view.VoiceCallActivity
import app.voicecall.incoming.IncomingCallPresenter
import javax.inject.Inject

class IncomingCallNotificationService : Service(),
  CallNotificationView {

  @Inject
  lateinit var incomingCallNotificationPresenter: IncomingCallPresenter

  @Inject
  lateinit var notificationManager: NotificationManager

  @Inject
  lateinit var clock: Clock

  /**
   * Injection must run first because both channel helpers use the injected notificationManager and
   * startObserving needs the injected presenter. Channels are created before observing begins, so
   * a start method the presenter triggers posts into a channel that already exists.
   */
  override fun onCreate() {
    super.onCreate()
    injectDependencies()
    // Running this on every onCreate does no harm: createNotificationChannel leaves an existing
    // channel's importance and sound as the user set them and only updates name and description.
    createHighPriorityChannel()
    createLowPriorityChannel()
    incomingCallNotificationPresenter.startObserving()
  }

  override fun onDestroy() {
    // Observation ends before the service is torn down, the reverse of the onCreate order.
    incomingCallNotificationPresenter.stopObserving()
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A null intent or a missing action does nothing. The invite is read for every action but only
    // used for ACTION_INCOMING_CALL, which does nothing if the extra is absent.
    intent?.let { intentData ->
      intentData.action?.let { action ->
        val callInvite = intentData.getParcelableExtra<CallInvite>(INCOMING_CALL_INVITE)

        when (action) {
          ACTION_INCOMING_CALL -> callInvite?.let { incomingCallNotificationPresenter.onIncomingCall(it) }
          // The permission is checked when the accept tap arrives, not when the notification was
          // built, so the presenter sees the current grant.
          ACTION_ACCEPT -> incomingCallNotificationPresenter.onCallResponse(hasRecordAudioPermission())
          ACTION_REJECT -> incomingCallNotificationPresenter.onCallRejected()
          ACTION_CANCEL_CALL -> incomingCallNotificationPresenter.onCallEnded()
          ACTION_TAP_CONTENT -> incomingCallNotificationPresenter.onOpenCallRequested()
          ACTION_HANG_UP -> incomingCallNotificationPresenter.onCallDismissed()
          else -> Unit
        }
      }
    }

    // With START_NOT_STICKY the system does not recreate the service after its process is killed,
    // so onStartCommand is not called with a null intent from a restart.
    return START_NOT_STICKY
  }

  /**
   * The service is only started, never bound.
   */
  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Calling startForeground again with the same id replaces the notification already shown. This
   * is how the presenter switches from the incoming layout to the ongoing one.
   */
  override fun startIncomingHighPriority(notificationId: Int) {
    val notification = buildHighPriorityIncomingNotification()
    startForeground(notificationId, notification)
  }

  override fun startOngoingHighPriority(notificationId: Int) {
    val notification = buildHighPriorityOngoingNotification()
    startForeground(notificationId, notification)
  }

  override fun startIncomingLowPriority(notificationId: Int) {
    val notification = buildLowPriorityIncomingNotification()
    startForeground(notificationId, notification)
  }

  override fun startOngoingLowPriority(notificationId: Int) {
    val notification = buildLowPriorityOngoingNotification()
    startForeground(notificationId, notification)
  }

  override fun openLauncher() {
    val intent = LauncherActivity.createIntent(this)
    startActivity(intent)
  }

  override fun stopForegroundNotification() {
    // Passing true also removes the notification, but the service keeps running until it is
    // stopped.
    stopForeground(true)
  }

  /**
   * All service PendingIntents share request code 0, yet they stay distinct because intent
   * matching compares the action, which differs per button. FLAG_UPDATE_CURRENT replaces the
   * extras of an existing PendingIntent with the same action rather than keeping stale ones.
   */
  private fun createActionIntent(action: String, callInvite: CallInvite? = null): PendingIntent {
    val intent = Intent(applicationContext, IncomingCallNotificationService::class.java)
    intent.action = action
    callInvite?.let { intent.putExtra(INCOMING_CALL_INVITE, it) }
    return PendingIntent.getService(
      this,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT)
  }

  private fun createHighPriorityChannel() {
    // Notification channels exist only from Android O. On older versions the builders' priority,
    // sound and vibration settings apply instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelName = resources.getString(R.string.incoming_call_channel_name)
      val channelDescription = resources.getString(R.string.incoming_call_channel_description)
      val priority = NotificationManager.IMPORTANCE_HIGH
      val notificationChannel = NotificationChannel(HIGH_PRIORITY_CHANNEL_ID, channelName, priority)
      notificationChannel.description = channelDescription
      notificationChannel.enableLights(true)
      notificationChannel.enableVibration(true)
      notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      // A null sound makes the channel silent. From Android O the channel's settings take
      // precedence over those set on the builder.
      notificationChannel.setSound(null, null)
      notificationManager.createNotificationChannel(notificationChannel)
    }
  }

  private fun createLowPriorityChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelName = resources.getString(R.string.low_priority_notification_channel_name)
      val priority = NotificationManager.IMPORTANCE_DEFAULT
      val notificationChannel = NotificationChannel(LOW_PRIORITY_CHANNEL_ID, channelName, priority)
      notificationChannel.setSound(null, null)
      notificationManager.createNotificationChannel(notificationChannel)
    }
  }

  /**
   * The full-screen intent opens the call screen itself, an Activity, so the call UI comes up over
   * the lock screen; a tap goes through the service like the other notifications.
   */
  private fun buildHighPriorityIncomingNotification(): Notification {
    val contentIntent = createActionIntent(ACTION_TAP_CONTENT)
    val acceptIntent = createActionIntent(ACTION_ACCEPT)
    val rejectIntent = createActionIntent(ACTION_REJECT)
    // Reusing request code 0 does not clash with the service PendingIntents because this one
    // targets an Activity component.
    val fullScreenIntent = PendingIntent.getActivity(
      this,
      0,
      VoiceCallActivity.createIntent(this, null),
      PendingIntent.FLAG_UPDATE_CURRENT)

    return createHighPriorityBuilder()
      .setFullScreenIntent(fullScreenIntent, true)
      .setContentIntent(contentIntent)
      .setContentText(getString(R.string.incoming_call_notification_description))
      .addAction(0, getString(R.string.accept_incoming_call), acceptIntent)
      .addAction(0, getString(R.string.decline_incoming_call), rejectIntent)
      .setWhen(clock.systemTimeMillis)
      .setUsesChronometer(false)
      .build()
  }

  private fun buildLowPriorityIncomingNotification(): Notification {
    val contentIntent = createActionIntent(ACTION_TAP_CONTENT)
    val acceptIntent = createActionIntent(ACTION_ACCEPT)
    val rejectIntent = createActionIntent(ACTION_REJECT)

    return createLowPriorityBuilder()
      .setContentText(getString(R.string.incoming_call_notification_description))
      .setContentIntent(contentIntent)
      .addAction(0, getString(R.string.accept_call), acceptIntent)
      .addAction(0, getString(R.string.decline_incoming_call), rejectIntent)
      .setWhen(clock.systemTimeMillis)
      .setUsesChronometer(false)
      .build()
  }

  private fun buildHighPriorityOngoingNotification(): Notification {
    val contentIntent = createActionIntent(ACTION_TAP_CONTENT)
    val hangupIntent = createActionIntent(ACTION_HANG_UP)

    return createHighPriorityBuilder()
      .setContentText(getString(R.string.ongoing_call_notification_description))
      .setContentIntent(contentIntent)
      .addAction(0, getString(R.string.end_call), hangupIntent)
      .setWhen(clock.systemTimeMillis)
      .setUsesChronometer(true)
      .build()
  }

  private fun buildLowPriorityOngoingNotification(): Notification {
    val contentIntent = createActionIntent(ACTION_TAP_CONTENT)
    val hangupIntent = createActionIntent(ACTION_HANG_UP)

    return createLowPriorityBuilder()
      .setContentText(getString(R.string.ongoing_call_notification_description))
      .setContentIntent(contentIntent)
      .addAction(0, getString(R.string.end_call), hangupIntent)
      .setWhen(clock.systemTimeMillis)
      .setUsesChronometer(true)
      .build()
  }

  /**
   * PRIORITY_MAX provides heads-up display before Android O, where no channel exists. The
   * vibration pattern holds only a zero delay and no vibrate segment.
   */
  private fun createHighPriorityBuilder(): NotificationCompat.Builder {
    return NotificationCompat.Builder(this, HIGH_PRIORITY_CHANNEL_ID)
      .setSmallIcon(R.drawable.icon_notification)
      .setContentTitle(getString(R.string.incoming_call_notification_title))
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setVibrate(longArrayOf(0L))
      .setSound(null)
  }

  private fun createLowPriorityBuilder(): NotificationCompat.Builder {
    return NotificationCompat.Builder(this, LOW_PRIORITY_CHANNEL_ID)
      .setSmallIcon(R.drawable.icon_notification)
      .setContentTitle(getString(R.string.incoming_call_notification_title))
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      .setOngoing(true)
      .setVibrate(longArrayOf(0L))
      .setSound(null)
  }

  private fun injectDependencies() {
    // The cast requires the application to be a ConnectApplication, otherwise it throws. The
    // module receives this service, which matches the presenter's view.
    NotificationComponent.builder()
      .appComponent((application as ConnectApplication).appComponent)
      .module(NotificationComponentModule(this))
      .build()
      .inject(this)
  }

  private fun hasRecordAudioPermission(): Boolean {
    // Returns true only when RECORD_AUDIO is currently granted; denied or never-requested both
    // give false.
    return ContextCompat.checkSelfPermission(
      this,
      Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * The action strings serve as the intent actions that createActionIntent sets and as the keys
   * onStartCommand dispatches on.
   */
  companion object {
    private const val HIGH_PRIORITY_CHANNEL_ID = "INCOMING_CALLS"
    private const val LOW_PRIORITY_CHANNEL_ID = "LOW_PRIORITY"

    private const val ACTION_ACCEPT: String = "ACTION_ACCEPT"
    private const val ACTION_REJECT: String = "ACTION_REJECT"
    private const val ACTION_CANCEL_CALL: String = "ACTION_CANCEL_CALL"
    private const val ACTION_TAP_CONTENT: String = "ACTION_TAP_CONTENT"
    private const val ACTION_HANG_UP: String = "ACTION_HANG_UP"
    private const val ACTION_INCOMING_CALL: String = "ACTION_INCOMING_CALL"

    const val INCOMING_CALL_INVITE: String = "INCOMING_CALL_INVITE"
  }
}
