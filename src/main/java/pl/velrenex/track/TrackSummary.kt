/*
 * Immutable summary of one track: start and nullable end epoch milliseconds, point count and
 * distance.
 */
package pl.velrenex.track

data class TrackSummary(
    val id: String,
    val startedAtEpochMs: Long,
    val endedAtEpochMs: Long?,
    val pointCount: Int,
    val distanceMeters: Double,
)
