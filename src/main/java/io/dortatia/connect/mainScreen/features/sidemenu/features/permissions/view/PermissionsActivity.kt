/*
 * Shows a single tracking switch under a toolbar with an up arrow, and hands both the switch and
 * the up arrow to PermissionsPresenter. The activity builds its own dependency component and
 * passes itself to PermissionsModule. The presenter can then answer through the PermissionsView
 * methods setSwitchChecked and close.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.di.PermissionsComponent
import app.permissions.di.PermissionsModule
import app.permissions.presenter.PermissionsPresenter
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_permissions.*

class PermissionsActivity : BaseActivity(), PermissionsView {

  // Set by injectDependencies; because it is lateinit, reading it before onCreate injects it
  // throws.
  @Inject lateinit var permissionsPresenter: PermissionsPresenter

  companion object Navigator {
    fun createIntent(context: Context): Intent {
      return Intent(context, PermissionsActivity::class.java)
    }
  }

  override fun setSwitchChecked(value: Boolean) {
    permission_switch.isChecked = value
  }

  override fun close() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection must run before anything here touches permissionsPresenter.
    injectDependencies()
    setContentView(R.layout.activity_permissions)
    setUpToolbar()

    // The switch listener is attached only after this call. If the presenter reports the state
    // through setSwitchChecked here, that change is not sent back to setTrackingEnabled as a user
    // toggle.
    permissionsPresenter.showPermissionStatus()
    setUpSwitch()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      // The up arrow goes through the presenter instead of finishing here, and the method still
      // returns the base class result.
      permissionsPresenter.close()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun setUpToolbar() {
    val toolbar = toolbar_permissions as Toolbar
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar
    actionBar?.setDisplayHomeAsUpEnabled(true)
    actionBar?.setDisplayShowHomeEnabled(true)
    actionBar?.setTitle(getString(R.string.permissions))
  }

  private fun setUpSwitch() {
    permission_switch.setOnCheckedChangeListener { _, isChecked ->
      permissionsPresenter.setTrackingEnabled(isChecked)
    }
  }

  private fun injectDependencies() {
    PermissionsComponent.builder()
        .dependencies(applicationComponent)
        .module(PermissionsModule(this))
        .build()
        .inject(this)
  }
}
