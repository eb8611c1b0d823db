/*
 * A longitude/latitude box for map queries. It gives its centre, a rounded cache key and the API
 * query string, and can be built around a point.
 */
package pl.velrenex.data.repository

import java.util.Locale
import pl.velrenex.domain.model.GeoPoint

data class MapBounds(
    val minLon: Double,
    val minLat: Double,
    val maxLon: Double,
    val maxLat: Double,
) {
    val centre: GeoPoint
        get() = GeoPoint((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0)

    /**
     * Each value is rounded to three decimals with Locale.US, so nearby boxes share a key and the
     * decimal separator is always a dot. For example, 21.01234 becomes 21.012.
     */
    val cacheKey: String
        get() = "v3:" + listOf(minLon, minLat, maxLon, maxLat)
            .joinToString(",") { "%.3f".format(Locale.US, it) }

    /**
     * Uses plain unrounded Double text.
     */
    fun asQuery(): String = "$minLon,$minLat,$maxLon,$maxLat"

    companion object {
        /**
         * The latitude half-span is 0.7 of the longitude one. For example, span 0.010 around
         * (52.0, 21.0) gives latitude 51.993–52.007 and longitude 20.99–21.01.
         */
        fun around(centre: GeoPoint, spanDegrees: Double = 0.010): MapBounds =
            MapBounds(
                minLon = centre.longitude - spanDegrees,
                minLat = centre.latitude - spanDegrees * 0.7,
                maxLon = centre.longitude + spanDegrees,
                maxLat = centre.latitude + spanDegrees * 0.7,
            )
    }
}
