package io.dortatia.connect.userAccount.deepLink.view

import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.userAccount.base.view.UserAccountView

/**
 * The screens the deep link presenter can send the user to.
 */
interface DeepLinkView : UserAccountView {

    /**
     * Opens registration screen by calling [RegisterActivity.createIntentWithError]
     *
     * @param errorViewModel data required to display proper error description on opened register screen
     */
    fun openRegisterScreen(errorViewModel: ErrorViewModel)

    /**
     * Opens main screen
     */
    fun openMainScreen()
}
