package app.mapfeature.di

import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureLayout

/**
 * Hook that receives the MapFeatureLayout so a caller can configure it.
 */
interface MapFeatureLayoutCallback {
    fun configure(layout: MapFeatureLayout)
}
