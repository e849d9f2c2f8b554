/*
 * Gives the graph the call view passed in at construction and binds ActiveCallPresenter to
 * ActiveCallPresenterImpl, whose own dependencies the graph resolves.
 */
package app.voicecall.di

import app.voicecall.active.ActiveCallPresenter
import app.voicecall.active.ActiveCallPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.voiceCall.view.CallView

@Module
class VoiceCallModule(private val voiceCallView: CallView) {

    @Provides
    fun provideVoiceCallView(): CallView {
        return voiceCallView
    }

    @Provides
    fun providePresenter(voiceCallPresenter: ActiveCallPresenterImpl): ActiveCallPresenter {
        return voiceCallPresenter
    }
}
