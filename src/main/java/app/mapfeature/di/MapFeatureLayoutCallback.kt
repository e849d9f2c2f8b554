package app.mapfeature.di

import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureLayout

/**
 * Fills the @Inject fields of the MapFeatureLayout.
 */
interface MapFeatureLayoutCallback {
    fun inject(layout: MapFeatureLayout)
}
