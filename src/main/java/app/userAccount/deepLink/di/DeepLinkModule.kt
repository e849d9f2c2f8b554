/*
 * Dagger module that hands out the view given at construction. It binds DeepLinkContract to
 * DeepLinkPresenter, which Dagger builds through its @Inject constructor.
 */
package app.userAccount.deepLink.di

import app.userAccount.deepLink.presenter.DeepLinkContract
import app.userAccount.deepLink.presenter.DeepLinkPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkView

@Module
class DeepLinkModule(val deepLinkView: DeepLinkView) {

    @Provides
    fun provideView(): DeepLinkView = deepLinkView

    @Provides
    fun providePresenter(deepLinkPresenter: DeepLinkPresenter): DeepLinkContract = deepLinkPresenter
}
