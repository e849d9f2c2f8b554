/*
 * Declares how a presenter drives the call notification: four foreground variants by priority and
 * call stage, opening the launcher, and removal.
 */
package io.dortatia.connect.voiceCall.notification.view

interface CallNotificationView {
  fun startIncomingHighPriority(notificationId: Int)
  fun startOngoingHighPriority(notificationId: Int)
  fun startIncomingLowPriority(notificationId: Int)
  fun startOngoingLowPriority(notificationId: Int)
  fun openLauncher()
  fun stopForegroundNotification()
}
