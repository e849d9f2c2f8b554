/*
 * Gives any implementing view access to the MainScreenComponent of its hosting activity, and
 * throws on the cast if that activity is not a MainScreenActivity.
 */
package io.dortatia.connect.mainScreen.view

import android.view.View
import app.component.MainScreenComponent
import io.dortatia.connect.base.ui.ViewContract

interface MainScreenViewMixin : ViewContract {

    // Resolves the component from the hosting MainScreenActivity
    val View.mainScreenComponent: MainScreenComponent
        get() = (findActivity(this) as MainScreenActivity).mainScreenComponent
}
