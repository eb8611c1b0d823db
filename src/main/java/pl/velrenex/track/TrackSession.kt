/*
 * Published snapshot of a recording; an empty id means idle.
 */
package pl.velrenex.track

data class TrackSession(
    val id: String,
    val startedAtEpochMs: Long,
    val points: Int,
    val distanceMeters: Double,
) {
    val isRecording: Boolean get() = id.isNotEmpty()
}
