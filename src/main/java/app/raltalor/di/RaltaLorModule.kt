/*
 * Holds the view given at construction and provides it to the injected RaltaLorPresenter, so the
 * activity and the presenter work with one view instance.
 */
package app.raltalor.di

import app.raltalor.presentation.RaltaLorContract
import app.raltalor.presentation.RaltaLorPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorView

@Module
class RaltaLorModule(private val view: RaltaLorView) {

  @Provides
  fun provideView(): RaltaLorView = view

  /**
   * Exposes the presenter only through RaltaLorContract.
   */
  @Provides
  fun providePresenter(webViewScreenPresenter: RaltaLorPresenter): RaltaLorContract = webViewScreenPresenter
}
