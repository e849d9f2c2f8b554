/*
 * Gives activities a shortcut to the app-wide dependency graph, read from the Application on each
 * access; this throws ClassCastException if the Application is not ConnectApplication.
 */
package io.dortatia.connect.base.ui

import androidx.appcompat.app.AppCompatActivity
import io.dortatia.connect.base.ConnectApplication
import io.dortatia.connect.base.di.AppComponent

abstract class BaseActivity : AppCompatActivity() {

    protected val applicationComponent: AppComponent
        get() = (application as ConnectApplication).appComponent
}
