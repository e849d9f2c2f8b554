/*
 * Dagger module that supplies the operating-hours feature's view, presenter and region mapper to
 * the object graph. The view is the instance handed to the constructor, while the mapper is built
 * from the injected application and resources.
 */
package welvanix.di

import android.app.Application
import android.content.res.Resources
import welvanix.mapper.WelvaNixMapper
import welvanix.presenter.WelvaNixContract
import welvanix.presenter.WelvaNixPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import io.dortatia.connect.mainScreen.features.welvaNix.view.WelvaNixView

@Module
class WelvaNixModule(private val welvaNixView: WelvaNixView) {

    @Provides
    fun provideRegionsMapper(resources: Resources, application: Application): BaseRegionsMapper<WelvaNixModel> =
        WelvaNixMapper(application, resources)

    @Provides
    fun provideView(): WelvaNixView = welvaNixView

    /**
     * Binds the injectable WelvaNixPresenter to its contract interface, so consumers depend only
     * on WelvaNixContract.
     */
    @Provides
    fun providePresenter(welvaNixPresenter: WelvaNixPresenter): WelvaNixContract
        = welvaNixPresenter
}
