package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view

/**
 * Marker for the account management screen; the module receives it, the screen needs no calls.
 */
interface AccountManagementView
