// Stand-in for MapLibre's native renderer: layers keep their source and properties by name.
package org.maplibre.android.style.layers

open class Layer(val id: String, val sourceId: String) {
    val properties = LinkedHashMap<String, Any?>()

    fun withProperties(vararg values: PropertyValue<*>): Layer = apply {
        values.forEach { properties[it.name] = it.value }
    }
}

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId)

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class FillLayer(id: String, sourceId: String) : Layer(id, sourceId)

class HeatmapLayer(id: String, sourceId: String) : Layer(id, sourceId)

class PropertyValue<T>(val name: String, val value: T)
