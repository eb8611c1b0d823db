package pl.velrenex.data.repository

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Walidacja i budowanie GeoJSON.
 */
internal object GeoJson {

    /** Minimalna liczba punktów pierścienia (3 wierzchołki + zamykający). */
    private const val MIN_RING_POINTS = 4

    /**
     * Buduje pełny `Geometry` GeoJSON z podanych współrzędnych.
     * Zwraca `null` jeśli geometria jest nieprawidłowa.
     */
    fun geometryJson(type: String, coordinates: List<List<List<List<Double>>>>): String? {
        // Validation runs first, so bad nesting yields null and never partial JSON.
        if (!isValidGeometry(coordinates)) return null
        val coordinatesJson = coordsToJson(coordinates) ?: return null
        return """{"type":"$type","coordinates":$coordinatesJson}"""
    }

    /** Rekurencyjna serializacja `coordinates` GeoJSON. */
    fun coordsToJson(value: Any?): String? = when (value) {
        is List<*> -> {
            // Non-numeric leaves are dropped and a list left empty becomes null, so [[], [1.0,
            // 2.0]] serialises as [[1.0,2.0]].
            val parts = value.mapNotNull { coordsToJson(it) }
            if (parts.isEmpty()) null else "[" + parts.joinToString(",") + "]"
        }
        is Number -> value.toString()
        else -> null
    }

    /** Czy lista współrzędnych reprezentuje poprawny GeoJSON `coordinates`. */
    fun isValidGeometry(value: Any?): Boolean {
        if (value !is List<*> || value.isEmpty()) return false
        val first = value.first()
        if (first !is List<*>) return false

        val firstChild = first.firstOrNull()
        // A list of number lists is a ring and needs at least four positions. Only the first
        // position's first item is checked for being a number.
        if (firstChild is Number) return value.size >= MIN_RING_POINTS

        return value.all { child -> isValidGeometry(child) }
    }

    /** Owija listę feature'ów JSON w `FeatureCollection`. */
    fun featureCollection(features: List<String>): String =
        """{"type":"FeatureCollection","features":[${features.joinToString(",")}]}"""

    /** Walidacja JSON — czy `coordinates` jest poprawne dla GeoJSON. */
    fun isValidGeometryJson(element: JsonElement?): Boolean {
        val array = element as? JsonArray ?: return false
        if (array.isEmpty()) return false
        val first = array[0] as? JsonArray ?: return false
        // An empty first element rejects the whole geometry.
        val firstChild = first.firstOrNull() ?: return false

        return when (firstChild) {
            is JsonPrimitive -> {
                // String coordinates send each position back through this check, where its first
                // item is not an array, so the geometry is rejected.
                if (firstChild.isString) return array.all { child ->
                    child is JsonArray && isValidGeometryJson(child)
                }
                array.size >= MIN_RING_POINTS
            }
            else -> array.all { child ->
                child is JsonArray && isValidGeometryJson(child)
            }
        }
    }
}
