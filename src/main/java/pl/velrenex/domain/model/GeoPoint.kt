/*
 * Holds a latitude/longitude pair in degrees. Distance and initial bearing are delegated to
 * top-level functions that can also be called without an instance. Both treat Earth as a sphere of
 * radius EARTH_RADIUS_M.
 */
package pl.velrenex.domain.model

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Współrzędna geograficzna (szerokość, długość). */
data class GeoPoint(val latitude: Double, val longitude: Double) {

    fun distanceTo(other: GeoPoint): Double = haversineMeters(this, other)

    fun bearingTo(other: GeoPoint): Double = bearingDegrees(this, other)

    companion object {
        // Mean Earth radius in metres.
        const val EARTH_RADIUS_M = 6_371_008.8
    }
}

/** Great-circle distance in metres (haversine formula). */
fun haversineMeters(from: GeoPoint, to: GeoPoint): Double {
    val dLat = Math.toRadians(to.latitude - from.latitude)
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) * sin(dLon / 2).pow(2)
    // The atan2 form stays numerically stable as a nears 1 (near-antipodal points); identical
    // points give a = 0 and distance 0.
    return 2 * GeoPoint.EARTH_RADIUS_M * atan2(sqrt(a), sqrt(1 - a))
}

/** Initial bearing from [from] to [to], in degrees clockwise from north (0..360). */
fun bearingDegrees(from: GeoPoint, to: GeoPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val y = sin(dLon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
    // atan2 yields -180..180; adding 360 and taking mod 360 maps, for example, -90 (due west) to
    // 270.
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}
