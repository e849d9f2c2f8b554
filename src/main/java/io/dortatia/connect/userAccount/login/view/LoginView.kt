/*
 * Callbacks the login presenter uses to show field errors and open the next screens.
 */
package io.dortatia.connect.userAccount.login.view

import io.dortatia.connect.userAccount.base.view.UserAccountView

interface LoginView : UserAccountView {

    fun showEmailError(errorText: String = " ")

    fun showPasswordError(errorText: String)

    fun openMainScreen()

    fun openForgotPassword()

}
