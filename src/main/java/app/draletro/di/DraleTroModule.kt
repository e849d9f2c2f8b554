/*
 * Gives the graph the view passed in at construction and binds the DraleTro presenter interface to
 * its implementation.
 */
package app.draletro.di

import app.draletro.presenter.DraleTroPresenter
import app.draletro.presenter.DraleTroPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.draleTro.view.DraleTroView

@Module
class DraleTroModule(private val draleTroView: DraleTroView) {
    @Provides
    fun provideDraleTroView(): DraleTroView {
        return draleTroView
    }

    /**
     * The graph builds DraleTroPresenterImpl through its injectable constructor.
     */
    @Provides
    fun providePresenter(draleTroPresenter: DraleTroPresenterImpl): DraleTroPresenter {
        return draleTroPresenter
    }
}
