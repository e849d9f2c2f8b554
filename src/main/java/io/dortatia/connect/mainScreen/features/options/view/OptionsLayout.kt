/*
 * Hosts the options screen: a full-background overlay with a list of toggles and save and close
 * buttons, all wired to an injected presenter. Construction inflates the layout, sets view flags,
 * connects the adapter and buttons, and then asks the presenter for options. The presenter answers
 * through showOptions, which hands the list to the adapter. Toggle events go from the adapter back
 * to the presenter with the row position, and the save and close buttons report straight to the
 * presenter.
 */
package io.dortatia.connect.mainScreen.features.options.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.options.di.DaggerOptionsComponent
import io.dortatia.connect.mainScreen.features.options.di.OptionsModule
import io.dortatia.connect.mainScreen.features.options.model.OptionModel
import io.dortatia.connect.mainScreen.features.options.presenter.OptionsPresenter
import io.dortatia.connect.utils.setAccessibilityActionRes
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_options.view.*

internal class OptionsLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), OptionsView {

    init {
        setUp(context)
    }

    private fun setUpButtons() {
        setUpRecyclerView()

        saveOptionsButton.setOnClickListener { optionsPresenter.onSaveClicked() }
        saveOptionsButton.setAccessibilityActionRes(R.string.search_with_options_action)
        closeOptionsButton.setOnClickListener { optionsPresenter.onCloseClicked() }
        closeOptionsButton.setAccessibilityActionRes(R.string.go_back_action)
    }

    // Injection happens in onLayoutInflated, so the presenter and adapter read by setUpButtons and
    // onShown must already be set. Reading an unset lateinit property throws.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        configureView()

        setUpButtons()
        optionsPresenter.onShown()
    }

    private fun configureView() {
        setBackgroundResource(R.color.background_primary)
        // A clickable view consumes touches, so taps on this overlay do not fall through to views
        // underneath it.
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun setUpRecyclerView() {
        fcc_list.layoutManager = LinearLayoutManager(context)
        fcc_list.adapter = optionsAdapter

        optionsAdapter.onOptionToggled = { position, selected ->
            optionsPresenter.onOptionToggled(position, selected)
        }
    }

    @Inject
    lateinit var optionsPresenter: OptionsPresenter

    @Inject
    lateinit var optionsAdapter: OptionsAdapter

    override fun View.getLayoutResId(): Int = R.layout.feature_options

    override fun View.onLayoutInflated() {
        DaggerOptionsComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .optionsModule(OptionsModule(this@OptionsLayout))
            .build()
            .inject(this@OptionsLayout)
    }

    override fun showOptions(optionModels: List<OptionModel>) {
        optionsAdapter.setOptions(optionModels)
    }

    // Reload the options every time the screen becomes visible again
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            optionsPresenter.onShown()
        }
    }
}
