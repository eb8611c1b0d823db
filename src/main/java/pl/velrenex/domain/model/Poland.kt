package pl.velrenex.domain.model

/**
 * The service boundary: the app works only for Poland, approximated by a bounding rectangle.
 */
object Poland {

    /** Bounding rectangle of the country. */
    const val MIN_LON = 14.0
    const val MAX_LON = 24.5
    const val MIN_LAT = 49.0
    const val MAX_LAT = 55.0

    /** Message shown when something lies outside the supported area. */
    const val OUT_OF_SCOPE_MESSAGE = "Ta apka działa tylko na terenie Polski. Poza granicą nie ma danych o lasach."

    /** The map's opening centre. */
    val DEFAULT_CENTRE = GeoPoint(52.2297, 21.0122)

    /**
     * Both ranges are inclusive, so latitude 49.0, longitude 14.0 counts as inside. Only the
     * rectangle is checked, so points beyond the border but inside it also pass.
     */
    fun contains(position: GeoPoint): Boolean =
        position.longitude in MIN_LON..MAX_LON && position.latitude in MIN_LAT..MAX_LAT

    /** An area passes when any part of it overlaps the country's rectangle. */
    fun contains(minLon: Double, minLat: Double, maxLon: Double, maxLat: Double): Boolean =
        maxLon >= MIN_LON && minLon <= MAX_LON && maxLat >= MIN_LAT && minLat <= MAX_LAT
}
