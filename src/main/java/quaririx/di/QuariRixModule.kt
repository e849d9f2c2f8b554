package quaririx.di

import android.content.res.Resources
import app.quaririx.mapper.QuariRixMapper
import app.quaririx.presenter.QuariRixPresenter
import app.quaririx.presenter.QuariRixPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.quariRix.view.QuariRixView
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TaskTimeFormatter

/**
 * Holds the view passed in at construction, so getQuariRixView always returns that instance.
 */
@Module
class QuariRixModule(private val quariRixView: QuariRixView) {

    /**
     * The mapper formats ride times using Resources, the current time from Clock, and
     * TaskTimeFormatter.
     */
    @Provides
    fun provideTaskTimeMapper(resources: Resources,
                                        clock: Clock,
                                        taskTimeFormatter: TaskTimeFormatter): QuariRixMapper {
        return QuariRixMapper(resources,
                clock,
                taskTimeFormatter)
    }

    @Provides
    fun getQuariRixView(): QuariRixView {
        return quariRixView
    }

    /**
     * Binds the implementation to the QuariRixPresenter interface used by callers.
     */
    @Provides
    fun providePresenter(quariRixPresenter: QuariRixPresenterImpl): QuariRixPresenter {
        return quariRixPresenter
    }
}
