/*
 * A RelativeLayout that shows a list of ticket models and passes user actions to a
 * TicketsPresenter. During construction it inflates feature_tickets, and onLayoutInflated builds
 * the Dagger component that injects the presenter and the adapter. It then styles itself, wires up
 * the list and buttons, and starts the presenter. The presenter drives the screen back through the
 * TicketsView methods: the list data, list visibility, the confirm button state and spoken
 * announcements.
 */
package io.dortatia.connect.mainScreen.features.tickets.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.tickets.di.DaggerTicketsComponent
import app.tickets.di.TicketsModule
import app.tickets.presenter.TicketsPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.utils.setAccessibilityActionRes
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_tickets.view.*

class TicketsLayout(
    context: Context,
    attrs: AttributeSet,
) : RelativeLayout(context, attrs),
    TicketsView {
    // Set by the component's bind call in onLayoutInflated, which also receives this layout
    // through TicketsModule.
    @Inject
    lateinit var ticketsPresenter: TicketsPresenter

    @Inject
    lateinit var ticketsAdapter: TicketsAdapter

    init { setUp(context) }

    private fun setUpListeners() {
        setUpRecyclerView()
        // Both handlers ignore the clicked View and delegate straight to the presenter.
        confirm_button.setOnClickListener(::onConfirmClick)
        closeTicketsButton.setOnClickListener(::onCloseClick)
    }

    private fun onConfirmClick(view: View) {
        ticketsPresenter.confirmSelection()
    }

    private fun onCloseClick(view: View) {
        ticketsPresenter.navigateToMainScreen()
    }

    override fun View.getLayoutResId() = R.layout.feature_tickets

    // Later steps read synthetic views and the lateinit fields, so they must follow inflateLayout;
    // reading an unset lateinit throws.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setUpAppearance()
        setUpListeners()
        // Runs after the adapter and listeners are attached, so anything the presenter pushes
        // during start reaches a wired list.
        ticketsPresenter.start()
        closeTicketsButton.setAccessibilityActionRes(R.string.close)
    }

    private fun setUpAppearance() {
        setBackgroundResource(R.color.background_primary)
        // Touches on empty areas are consumed here rather than reaching views behind this layout.
        isClickable = true
        isFocusable = true

        // The layout itself is not announced; its children are.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun setUpRecyclerView() {
        // Set before the adapter is attached, because RecyclerView rejects changing stable ids
        // once the adapter has observers.
        ticketsAdapter.setHasStableIds(true)
        tickets_list.layoutManager = LinearLayoutManager(context)
        tickets_list.adapter = ticketsAdapter

        // Selection goes to onSingleSelectClicked, removal to onMinusPassengerClicked, and
        // toggling to onPlusPassengerClicked.
        ticketsAdapter.setOnTicketSelectedListener {
            ticketsPresenter.onSingleSelectClicked(it)
        }
        ticketsAdapter.setOnTicketRemovedListener {
            ticketsPresenter.onMinusPassengerClicked(it)
        }
        ticketsAdapter.setOnTicketToggledListener {
            ticketsPresenter.onPlusPassengerClicked(it)
        }
    }

    // Binding injects this layout's lateinit fields.
    override fun View.onLayoutInflated() {
        DaggerTicketsComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .module(TicketsModule(this@TicketsLayout))
            .build()
            .bind(this@TicketsLayout)
    }

    // Replaces the adapter's data only; whether the list is visible is set separately by
    // showTickets and hideTickets.
    override fun showTicketModels(ticketModels: List<TicketModel>) =
        ticketsAdapter.setTicketModels(ticketModels)

    override fun showTickets() {
        tickets_list.visibility = View.VISIBLE
    }

    override fun hideTickets() {
        // GONE also frees the list's layout space, unlike INVISIBLE.
        tickets_list.visibility = View.GONE
    }

    override fun setConfirmEnabled(isEnabled: Boolean) {
        confirm_button.isEnabled = isEnabled
    }

    override fun announceAccessibility(selectionTitle: String) {
        // The text is spoken by an active screen reader without moving focus.
        announceForAccessibility(selectionTitle)
    }
}
