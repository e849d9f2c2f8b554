/*
 * Side drawer header that switches between a connected, a disconnected and a login-disabled layout
 * when the presenter asks for one. The component is built and the presenter started in the
 * constructor, so a header can be chosen as soon as the view exists. Each show method clears all
 * existing header views and inflates one fresh layout, then wires its buttons back to the
 * presenter. The navigation methods look up the hosting activity through findActivity and then
 * start a screen or finish.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.navigation.NavigationView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.di.SideMenuHeaderComponent
import app.sidemenu.header.di.SideMenuHeaderModule
import app.sidemenu.header.presenter.SideMenuHeaderPresenter
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import io.dortatia.connect.utils.setAccessibilityActionRes
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_side_menu_header_connected.view.*
import kotlinx.android.synthetic.main.feature_side_menu_header_disconnected.view.*

class SideMenuHeaderLayout(context: Context, attrs: AttributeSet) :
  NavigationView(context, attrs), SideMenuHeaderView {

  @Inject lateinit var sideMenuHeaderPresenter: SideMenuHeaderPresenter

  // Runs in the constructor after NavigationView's own setup, so the header is chosen before the
  // view is attached.
  init {
    initPresenter()
  }

  override fun closeActivity() {
    // Does nothing when findActivity finds no activity.
    findActivity(this)?.finish()
  }

  override fun openExternalAuthScreen() {
    val intent = ExternalAuthActivity.newIntent(findActivity(this))
    findActivity(this)?.startActivity(intent)
  }

  override fun openWelcomeScreen() {
    val intent = WelcomeActivity.createIntent(context)
    findActivity(this)?.startActivity(intent)
  }

  override fun View.onLayoutInflated() {
    SideMenuHeaderComponent.builder()
        .dependencies(mainScreenComponent)
        .module(SideMenuHeaderModule(this@SideMenuHeaderLayout))
        .build()
        .bind(this@SideMenuHeaderLayout)
  }

  override fun View.getLayoutResId(): Int {
    // Headers here are inflated one at a time by replaceHeaderLayout, not from this id.
    return -1
  }

  // Removes all current header views before inflating the new one.
  private fun replaceHeaderLayout(newLayoutId: Int): View {
    // Always removes index 0 until none remain. After each show call exactly one header exists,
    // and calling a show method again rebuilds it with fresh listeners.
    while (headerCount > 0) {
      removeHeaderView(getHeaderView(0))
    }
    val newView = inflateHeaderView(newLayoutId)
    return newView
  }

  private fun initPresenter() {
    // Must come before start, because it binds this layout to its component and start reads the
    // lateinit sideMenuHeaderPresenter.
    onLayoutInflated()
    sideMenuHeaderPresenter.start()
  }

  override fun showConnectedHeader(userName: String, emailAddress: String) {
    val view = replaceHeaderLayout(R.layout.feature_side_menu_header_connected)
    // userName and emailAddress fill the two placeholders of the description string, so a screen
    // reader announces the name and address together as one description.
    view.contentDescription =
        resources.getString(
            R.string.menu_header_connected_content_description, userName, emailAddress)
    // Inside with(view), logoutButton, helloUser and user_email resolve against the newly inflated
    // header, not a removed one.
    with(view) {
      logoutButton.setOnClickListener { sideMenuHeaderPresenter.logout() }
      logoutButton.setAccessibilityActionRes(R.string.logout)
      helloUser.text = String.format(resources.getString(R.string.navigation_view_hello), userName)
      user_email.text = emailAddress
    }
  }

  override fun showDisconnectedHeader() {
    val view = replaceHeaderLayout(R.layout.feature_side_menu_header_disconnected)
    view.contentDescription =
        resources.getString(R.string.menu_header_disconnected_content_description)
    with(view) {
      loginButton.setOnClickListener { sideMenuHeaderPresenter.onSignInClicked() }
      loginButton.setAccessibilityActionRes(R.string.login)
    }
  }

  override fun showLoginDisabledHeader() {
    // This header gets no click listener and no content description.
    replaceHeaderLayout(R.layout.feature_side_menu_header_login_disabled)
  }
}
