/*
 * Shows the autocomplete suggestion list as a RecyclerView that acts as a bottom sheet, and
 * implements AutocompleteView so the injected presenter can drive it. Building the view runs
 * setUp, which inflates the layout, wires the list and the sheet, and only then starts the
 * presenter. Each bottom sheet state change goes back to the presenter. Row taps go to whichever
 * handlers setUpItemHandlers or setUpSuggestionHandlers installed last, and
 * AutocompleteScrollListener reports drags on the list.
 */
package io.dortatia.connect.mainScreen.features.autocomplete.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mainscreen.autocomplete.di.AutocompleteModule
import app.mainscreen.autocomplete.di.ViewComponent
import app.mainscreen.autocomplete.presenter.AutocompletePresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_autocomplete.view.*

class AutocompleteLayout(
    context: Context,
    attrs: AttributeSet,
) : CoordinatorLayout(context, attrs), AutocompleteView {
    // Assigned in setUpBottomSheet, so the expand, collapse and hide methods must not run before
    // that.
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<RecyclerView>

    @Inject
    lateinit var autocompletePresenter: AutocompletePresenter

    @Inject
    lateinit var autocompleteAdapter: AutocompleteAdapter

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    // Holds a reference to this layout and reads the presenter only when a scroll event arrives,
    // so it can be built before injection has happened.
    private val scrollListener = AutocompleteScrollListener(this)

    init {
        setUp(context = context)
    }

    // Order matters here. The list and sheet setup use the lateinit injected fields, which only
    // the inject call in onLayoutInflated assigns. start comes last so the presenter meets a fully
    // wired view.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setUpRecyclerView(context = context)
        setUpBottomSheet()
        autocompletePresenter.start()
    }

    private fun setUpRecyclerView(context: Context) {
        autocompleteRecyclerView.apply {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            layoutManager = LinearLayoutManager(context)
            adapter = autocompleteAdapter
            addOnScrollListener(scrollListener)
        }
        setUpItemHandlers()
    }

    // Default mode: a row tap goes to onItemClicked and the enter button goes to
    // onSuggestionSelected, and both receive the row position.
    override fun setUpItemHandlers() {
        autocompleteAdapter.run {
            onItemClick = autocompletePresenter::onItemClicked
            onEnterClick = autocompletePresenter::onSuggestionSelected
        }
    }

    // Alternate mode: both taps ignore the position and only ask the presenter to expand the
    // sheet.
    override fun setUpSuggestionHandlers() {
        autocompleteAdapter.run {
            onItemClick = {
                autocompletePresenter.expandBottomSheet()
            }

            onEnterClick = {
                autocompletePresenter.expandBottomSheet()
            }
        }
    }

    private fun setUpBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(autocompleteRecyclerView)
        // The sheet starts out expanded.
        expandBottomSheet()

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float,
            ) {
            }

            override fun onStateChanged(
                bottomSheet: View,
                newState: Int,
            ) {
                // Passes each state the behavior reports to the presenter as a BottomSheetBehavior
                // state constant.
                autocompletePresenter.onBottomSheetStateChanged(newState)
            }
        })
    }

    // Hides the soft keyboard whenever the mixin reports this view as shown.
    override fun onShown() {
        super.onShown()
        hideKeyboard()
    }

    override fun expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun collapseBottomSheet() {
        // Unlike expand and hide, the collapse is posted to run after the next layout instead of
        // being set straight away.
        autocompleteRecyclerView.post {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    override fun hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun hideKeyboard() {
        // Uses this layout's window token and passes no flags.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun View.getLayoutResId(): Int = R.layout.feature_autocomplete

    // Builds the ViewComponent from the main screen component and a module that holds this layout,
    // then fills the @Inject fields of this layout.
    override fun View.onLayoutInflated() {
        ViewComponent
            .builder()
            .mainScreenComponent(mainScreenComponent)
            .autocompleteModule(AutocompleteModule(this@AutocompleteLayout))
            .build()
            .inject(this@AutocompleteLayout)
    }

    override fun setAutocompleteItems(autocompleteModelList: List<AutocompleteModel>) = autocompleteAdapter.setItems(autocompleteModelList)
}
