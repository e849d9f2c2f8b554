package io.dortatia.connect.mainScreen.features.options.presenter

import app.connect.session.ConnectSession
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.data.regions.getIconResourceId
import io.dortatia.connect.mainScreen.features.options.model.OptionModel
import io.dortatia.connect.mainScreen.features.options.view.OptionsView
import io.dortatia.connect.utils.toHtml
import javax.inject.Inject

/**
 * Shows the bookable accessibility options offered by the regions, selected as the trip planning
 * store holds them. Saving stores the selection (store and session) and searches again; closing
 * drops unsaved toggles.
 */
class OptionsPresenterImpl @Inject constructor(
    private val optionsView: OptionsView,
    private val mainScreenRouter: MainScreenRouter,
    private val mainScreenInteractor: TripPlanningStore,
    private val backendConfigurationInteractor: ConnectSession
) : OptionsPresenter {

    private var optionModels: List<OptionModel> = emptyList()

    override fun onShown() {
        // The store holds the names of the options selected for the search.
        val selectedOptionNames = mainScreenInteractor.getAccessibilityOptions()
        optionModels = backendConfigurationInteractor.getBookableAccessibilityOptions().map { option ->
            OptionModel(
                option.name,
                option.userFriendly.name,
                option.userFriendly.description,
                option.userFriendly.disclaimer?.toHtml(),
                option.getIconResourceId() ?: 0,
                option.name in selectedOptionNames
            )
        }
        optionsView.showOptions(optionModels)
    }

    override fun onSaveClicked() {
        val selectedOptionNames = optionModels.filter { it.isSelected }.map { it.name }
        mainScreenInteractor.setOptions(selectedOptionNames)
        backendConfigurationInteractor.saveOptionNames(selectedOptionNames)
        // Back to the results, which search again with the saved options.
        mainScreenRouter.onSaveOptionsClicked()
    }

    override fun onCloseClicked() {
        mainScreenRouter.notifyBackActionPerformed()
    }

    override fun onOptionToggled(position: Int, selected: Boolean) {
        optionModels.getOrNull(position)?.isSelected = selected
    }
}
