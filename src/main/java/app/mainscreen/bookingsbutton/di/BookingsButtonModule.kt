package app.mainscreen.bookingsbutton.di

import android.content.res.Resources
import app.mainscreen.bookingsbutton.mapper.BookingsButtonMapper
import app.mainscreen.bookingsbutton.presenter.BookingsButtonPresenter
import app.mainscreen.bookingsbutton.presenter.BookingsButtonPresenterImpl
import io.dortatia.connect.mainScreen.features.bookingsButton.view.BookingsButtonView

/**
 * Supplies the mapper, the view given at construction, and the presenter exposed under its
 * interface type.
 */
class BookingsButtonModule(private val bookingsButtonView: BookingsButtonView) {

    fun provideMapper(resources: Resources) = BookingsButtonMapper(resources)

    fun provideView() = bookingsButtonView

    fun providePresenter(bookingsButtonPresenter: BookingsButtonPresenterImpl): BookingsButtonPresenter = bookingsButtonPresenter
}
