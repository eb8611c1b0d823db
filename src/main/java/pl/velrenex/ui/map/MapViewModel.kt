package pl.velrenex.ui.map

import kotlin.math.abs
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.Poland
import pl.velrenex.location.UserLocation

/** Największa rozpiętość obszaru (w stopniach) dla jednego zapytania. */
private const val MAX_REQUEST_SPAN_DEGREES = 0.6

internal val DEFAULT_CENTRE = GeoPoint(52.23, 21.01)

/** Czy widok mieści się w granicach Polski. */
internal fun MapBounds.isInPoland(): Boolean = Poland.contains(minLon, minLat, maxLon, maxLat)

/**
 * Czy widok zmienił się dostatecznie, by wysłać do serwera nowe zapytanie:
 * brak poprzedniego widoku albo przesunięcie którejś krawędzi o więcej
 * niż 30% szerokości lub wysokości bieżącego widoku.
 */
internal fun MapBounds.differsMeaningfullyFrom(
    previous: MapBounds?,
): Boolean {
    if (previous == null) return true

    // Example: a window 1.0° wide gives 0.3°, so moving either longitude edge by 0.31° triggers a
    // request.
    val nearEdgeLon = (maxLon - minLon) * 0.3 // 30% of window width/length
    val nearEdgeLat = (maxLat - minLat) * 0.3 // 30% of window width/length

    return abs(minLon - previous.minLon) > nearEdgeLon ||
        abs(maxLon - previous.maxLon) > nearEdgeLon ||
        abs(minLat - previous.minLat) > nearEdgeLat ||
        abs(maxLat - previous.maxLat) > nearEdgeLat
}

/** Krótki opis fixa: świeżość, dokładność i dostawca. */
internal fun UserLocation.note(): String {
    // Exactly 50 m still counts as precise.
    val accuracy =
        if (accuracyMeters <= 50f) {
            "precyzyjny"
        } else {
            "dokładność ${accuracyMeters.toInt()} m"
        }
    // A fix under 60 s old counts as fresh, as does one timestamped in the future.
    val age = if (System.currentTimeMillis() - timestampEpochMs < 60_000) "świeży" else "stary"
    return "Fix $age • $accuracy • $provider"
}
