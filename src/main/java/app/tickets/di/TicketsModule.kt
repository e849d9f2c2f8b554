/*
 * Dagger module for the tickets screen: it returns the view given at construction, maps
 * TicketsPresenter to TicketsPresenterImpl and supplies the ticket list mapper.
 */
package app.tickets.di

import android.content.res.Resources
import app.tickets.mapper.TicketListMapper
import app.tickets.presenter.TicketsPresenter
import app.tickets.presenter.TicketsPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.routes.BaseTicketMapper
import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.mainScreen.features.tickets.view.TicketsView

@Module
class TicketsModule(private val ticketsView: TicketsView) {

    @Provides
    fun provideTicketsMapper(resources: Resources): BaseTicketMapper<List<TicketModel>> {
        return TicketListMapper(resources)
    }

    @Provides
    fun provideView(): TicketsView {
        return ticketsView
    }

    @Provides
    fun providePresenter(ticketsPresenter: TicketsPresenterImpl): TicketsPresenter {
        return ticketsPresenter
    }
}
