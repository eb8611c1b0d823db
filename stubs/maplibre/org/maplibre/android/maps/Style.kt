// Stand-in for MapLibre's native renderer: a style keeps its images, sources and layers in maps;
// nothing is drawn.
package org.maplibre.android.maps

import android.graphics.Bitmap
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class Style internal constructor(val uri: String) {
    private val images = LinkedHashMap<String, Bitmap>()
    private val sources = LinkedHashMap<String, Source>()
    private val layers = LinkedHashMap<String, Layer>()

    fun getImage(name: String): Bitmap? = images[name]

    fun addImage(name: String, bitmap: Bitmap) {
        images[name] = bitmap
    }

    fun getSource(id: String): Source? = sources[id]

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?

    fun addSource(source: Source) {
        check(source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }

    fun getLayer(id: String): Layer? = layers[id]

    /** Bottom first, in the order they were added. */
    fun getLayers(): List<Layer> = layers.values.toList()

    @Suppress("UNCHECKED_CAST")
    fun <T : Layer> getLayerAs(id: String): T? = layers[id] as T?

    fun addLayer(layer: Layer) {
        check(layer.id !in layers) { "Layer ${layer.id} already exists" }
        layers[layer.id] = layer
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
