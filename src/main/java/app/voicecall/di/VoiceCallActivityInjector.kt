/*
 * Lets the dependency graph fill VoiceCallActivity's injected fields.
 */
package app.voicecall.di

import io.dortatia.connect.voiceCall.view.VoiceCallActivity

interface VoiceCallActivityInjector {
    fun inject(voiceCallActivity: VoiceCallActivity)
}
