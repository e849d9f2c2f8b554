/*
 * Lets a component inject its dependencies into a RideLayout view.
 */
package app.ride.injection

import io.dortatia.connect.mainScreen.features.ride.view.RideLayout

interface RideLayoutCallback {
    fun inject(view: RideLayout)
}
