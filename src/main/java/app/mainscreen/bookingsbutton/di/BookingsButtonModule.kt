/*
 * Dagger module for the bookings button. It holds the view passed to its constructor and provides
 * it, builds the mapper from Resources, and binds the presenter interface to
 * BookingsButtonPresenterImpl. The provider methods are unscoped, so Dagger creates a new mapper
 * and presenter for each request.
 */
package app.mainscreen.bookingsbutton.di

import android.content.res.Resources
import app.mainscreen.bookingsbutton.mapper.BookingsButtonMapper
import app.mainscreen.bookingsbutton.presenter.BookingsButtonPresenter
import app.mainscreen.bookingsbutton.presenter.BookingsButtonPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.bookingsButton.view.BookingsButtonView

@Module
class BookingsButtonModule(private val bookingsButtonView: BookingsButtonView) {

    @Provides
    fun provideMapper(resources: Resources) = BookingsButtonMapper(resources)

    @Provides
    fun provideView() = bookingsButtonView

    @Provides
    fun providePresenter(bookingsButtonPresenter: BookingsButtonPresenterImpl): BookingsButtonPresenter = bookingsButtonPresenter
}
