/*
 * View contract through which the options presenter hands over option models for display.
 */
package io.dortatia.connect.mainScreen.features.options.view

import io.dortatia.connect.mainScreen.features.options.model.OptionModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface OptionsView : MainScreenViewMixin {

    fun showOptions(optionModels: List<OptionModel>)
}
