/*
 * Dagger module for the mode comparison feature; it supplies the view given at construction and a
 * Resources-backed mapper, and binds the presenter interface.
 */
package app.comparison.di

import android.content.res.Resources
import app.comparison.mapper.ModeComparisonModelMapper
import app.comparison.presenter.ModeComparisonPresenter
import app.comparison.presenter.ModeComparisonPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.modeComparison.view.ModeComparisonView

@Module
class ModeComparisonModule(private val modeComparisonView: ModeComparisonView) {

    @Provides
    fun provideModeComparisonModelMapper(resources: Resources)
            = ModeComparisonModelMapper(resources)

    @Provides
    fun provideModeComparisonView(): ModeComparisonView = modeComparisonView

    @Provides
    fun providePresenter(
        modeComparisonPresenter: ModeComparisonPresenterImpl
    ): ModeComparisonPresenter = modeComparisonPresenter
}
