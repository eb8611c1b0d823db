package pl.velrenex.domain.model

/** Współrzędna geograficzna (szerokość, długość). */
data class GeoPoint(val latitude: Double, val longitude: Double) {

    fun distanceTo(other: GeoPoint): Double = haversineMeters(this, other)

    fun bearingTo(other: GeoPoint): Double = bearingDegrees(this, other)

    companion object {
        const val EARTH_RADIUS_M = 6_371_008.8
    }
}
