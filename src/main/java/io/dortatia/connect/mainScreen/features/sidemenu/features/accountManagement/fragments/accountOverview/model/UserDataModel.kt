/*
 * Immutable pair of name and email that the account overview screen displays.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.model

data class UserDataModel(
    val name: String,
    val email: String
)
