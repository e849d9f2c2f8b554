/*
 * Lets the permissions presenter set the tracking switch and close the screen.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view

interface PermissionsView {
  fun setSwitchChecked(value: Boolean)

  fun close()
}
