package io.dortatia.connect.userAccount.base.view

/**
 * View side shared by the user account screens. BaseFormActivity implements it for the form
 * screens: the loading calls slide the submit button in or out.
 */
interface UserAccountView {
    fun showButtonLoading()
    fun hideButtonLoading()
    fun closeScreen()
}
