// Stand-in for MapLibre's native renderer: sources keep what was set, GeoJSON parsed by the real
// org.maplibre.geojson library.
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

open class Source(val id: String)

class GeoJsonSource(id: String, collection: FeatureCollection) : Source(id) {
    var json: String = collection.toJson()
        private set

    var features: List<Feature> = collection.features().orEmpty()
        private set

    /** Throws on text that is no FeatureCollection, as the renderer refuses it. */
    fun setGeoJson(json: String) {
        features = FeatureCollection.fromJson(json).features().orEmpty()
        this.json = json
    }

    fun setGeoJson(collection: FeatureCollection) {
        features = collection.features().orEmpty()
        json = collection.toJson()
    }
}
