/*
 * Models a GeoJSON geometry decoded with kotlinx.serialization; absent fields default to a
 * MultiPolygon type with no coordinates.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GeoJsonGeometryDto(
    val type: String = "MultiPolygon",
    /** [polygon][ring][coord][lng,lat] */
    val coordinates: List<List<List<List<Double>>>> = emptyList(),
)
