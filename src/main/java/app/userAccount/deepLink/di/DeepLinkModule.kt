package app.userAccount.deepLink.di

import app.userAccount.deepLink.presenter.DeepLinkContract
import app.userAccount.deepLink.presenter.DeepLinkPresenter
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkView

class DeepLinkModule(val deepLinkView: DeepLinkView) {

    /**
     * Exposes the concrete presenter through its contract, so callers depend only on
     * DeepLinkContract.
     */
    fun providePresenter(deepLinkPresenter: DeepLinkPresenter): DeepLinkContract = deepLinkPresenter
}
