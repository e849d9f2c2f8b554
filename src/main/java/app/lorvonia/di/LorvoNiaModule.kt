/*
 * Supplies the view given at construction and binds the injected LorvoNiaPresenter to its
 * contract, so the presenter is built with this same view.
 */
package app.lorvonia.di

import app.lorvonia.presentation.LorvoNiaPresenter
import app.lorvonia.presentation.LorvoNiaPresenterContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaView

@Module
class LorvoNiaModule(private val view: LorvoNiaView) {

  @Provides
  fun provideView(): LorvoNiaView = view

  @Provides
  fun providePresenter(lorvoNiaPresenter: LorvoNiaPresenter): LorvoNiaPresenterContract = lorvoNiaPresenter
}
