package pl.velrenex.location

import pl.velrenex.domain.model.GeoPoint

/** Jedna obserwacja pozycji. */
data class UserLocation(
    val position: GeoPoint,
    /** Kurs w stopniach lub null, gdy urządzenie go nie podało. */
    val bearingDegrees: Double?,
    val accuracyMeters: Float,
    val timestampEpochMs: Long,
    val provider: String = "unknown",
) {
    /**
     * Stricter than the 500 m usable threshold: a 120 m fix passes filtering but is not precise.
     */
    val isPrecise: Boolean get() = accuracyMeters <= PRECISE_ACCURACY_METERS

    companion object {
        /** Próg dokładności, do którego fix uznaje się za precyzyjny. */
        const val PRECISE_ACCURACY_METERS = 50f

        /** Fixy mniej dokładne niż ten próg są odrzucane. */
        const val USABLE_ACCURACY_METERS = 500f
    }
}
