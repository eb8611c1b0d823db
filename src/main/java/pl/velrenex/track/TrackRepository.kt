/*
 * Records a GPS track from a location stream and stores it through the DAO. startRecording resets
 * the in-memory state and launches one collector on the repository's own scope. Each fix goes
 * through addFix, which drops steps shorter than the minimum, adds the rest to pending and to the
 * running distance, and publishes a new TrackSession. flush writes pending points plus a
 * TrackEntity row, both from addFix when the batch threshold is reached and from stopRecording
 * after the collector has been cancelled and joined. The tracks flow exposes stored rows as
 * summaries while it has collectors.
 */
package pl.velrenex.track

import android.util.Log
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pl.velrenex.data.local.TrackDao
import pl.velrenex.data.local.TrackEntity
import pl.velrenex.data.local.TrackPointEntity
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.location.LocationTracker
import pl.velrenex.location.UserLocation

@Singleton
class TrackRepository @Inject constructor(
    private val dao: TrackDao,
    private val locationTracker: LocationTracker,
) {
    /**
     * With SupervisorJob, a failed recording coroutine does not cancel the scope's other
     * coroutines, such as the one sharing tracks.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * An empty id stands for idle, which TrackSession.isRecording reads.
     */
    private val _session = MutableStateFlow(TrackSession("", 0L, 0, 0.0))
    val session: StateFlow<TrackSession> = _session
    /**
     * The DAO query keeps running for five seconds after the last collector leaves, then stops;
     * collectors see emptyList() until the first emission.
     */
    val tracks: StateFlow<List<TrackSummary>> = dao.observeTracks()
        .map { list -> list.map { it.toSummary() } }
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private var job: Job? = null
    /**
     * pending, distance and lastPoint are touched only by the collector coroutine, and by
     * stopRecording after that coroutine has finished.
     */
    private var pending = mutableListOf<TrackPointEntity>()
    private var distance = 0.0
    private var lastPoint: UserLocation? = null

    /**
     * This reads false once the job has completed or been cancelled, not only before the first
     * start.
     */
    val isRecording: Boolean get() = job?.isActive == true

    fun startRecording(): Boolean {
        // A second call during a recording keeps the current session and still reports success.
        if (isRecording) return true
        if (!locationTracker.hasPermission()) {
            Log.w(TAG, "Brak uprawnień do lokalizacji - ślad nie zostanie nagrany")
            return false
        }
        val id = UUID.randomUUID().toString()
        // These are reset before launch so a new track never inherits the previous run's points,
        // distance or last fix.
        pending = mutableListOf()
        distance = 0.0
        lastPoint = null
        _session.value = TrackSession(id, System.currentTimeMillis(), 0, 0.0)
        // Fixes are handled one after another inside this single coroutine.
        job = scope.launch {
            locationTracker.locations(SAMPLE_INTERVAL_MS)
                .collect { addFix(id, it) }
        }
        // A null cause means normal completion; cancellation by stopRecording arrives as a
        // CancellationException, so it is logged too.
        job?.invokeOnCompletion {
            if (it != null) Log.w(TAG, "Nagrywanie śladu przerwane: ${it.message}")
        }
        return true
    }

    suspend fun stopRecording(): TrackSummary? {
        // The session is read before cancelling so its id and start time survive the reset below.
        val current = _session.value
        // Returns null when no recording was started since the last stop.
        val activeJob = job ?: return null
        // Waits for a fix in progress, so addFix and this flush never touch pending together.
        activeJob.cancelAndJoin()
        job = null
        val endedAt = System.currentTimeMillis()
        // Passing endedAt marks the stored track row as finished.
        flush(current.id, current.startedAtEpochMs, endedAtEpochMs = endedAt)
        val summary = TrackSummary(current.id, current.startedAtEpochMs, endedAt, pending.size, distance)
        // Observers then see the idle session.
        _session.value = TrackSession("", 0L, 0, 0.0)
        return summary
    }

    /**
     * The first fix is stored with no distance added. After that, a fix 3 m from lastPoint is
     * dropped and lastPoint stays put, so slow drift is measured against the older point until it
     * passes 5 m.
     */
    private suspend fun addFix(trackId: String, fix: UserLocation) {
        val last = lastPoint
        if (last != null) {
            val moved = distanceMeters(last.position.latitude, last.position.longitude, fix.position.latitude, fix.position.longitude)
            if (moved < MIN_STEP_METERS) return
            distance += moved
        }
        pending += TrackPointEntity(
            trackId = trackId,
            sequence = pending.size,
            latitude = fix.position.latitude,
            longitude = fix.position.longitude,
            timestampEpochMs = fix.timestampEpochMs,
            accuracyMeters = fix.accuracyMeters,
        )
        lastPoint = fix
        _session.value = TrackSession(trackId, _session.value.startedAtEpochMs, pending.size, distance)
        // With FLUSH_EVERY_N at 50, the 50th stored point triggers a write.
        if (pending.size >= FLUSH_EVERY_N) flush(trackId, _session.value.startedAtEpochMs)
    }

    /**
     * keepLastN leaves that many of the newest points out of the write; at its default of 0, every
     * pending point is written.
     */
    private suspend fun flush(trackId: String, startedAtEpochMs: Long, keepLastN: Int = 0, endedAtEpochMs: Long? = null) {
        if (pending.isEmpty()) return
        val toWrite = pending.dropLast(keepLastN)
        if (toWrite.isEmpty()) return
        dao.insertPoints(toWrite)
        dao.insertTrack(
            TrackEntity(
                id = trackId,
                startedAtEpochMs = startedAtEpochMs,
                endedAtEpochMs = endedAtEpochMs,
                pointCount = toWrite.size,
                distanceMeters = distance,
                synced = false,
            )
        )
        pending = pending.dropLast(keepLastN).toMutableList()
    }

    suspend fun delete(trackId: String) {
        // Points are removed before their track row.
        dao.deletePoints(trackId)
        dao.deleteTrack(trackId)
    }

    private fun TrackEntity.toSummary() = TrackSummary(id, startedAtEpochMs, endedAtEpochMs, pointCount, distanceMeters)

    private companion object {
        const val TAG = "TrackRepository"
        const val SAMPLE_INTERVAL_MS = 8_000L
        const val MIN_STEP_METERS = 5.0
        const val FLUSH_EVERY_N = 50

        // Great-circle distance between two coordinates (haversine formula).
        fun distanceMeters(aLat: Double, aLon: Double, bLat: Double, bLon: Double): Double {
            val dLat = Math.toRadians(bLat - aLat)
            val dLon = Math.toRadians(bLon - aLon)
            // c is the central angle in radians, so multiplying it by the radius gives meters
            // along the surface.
            val c = 2 * atan2(
                sqrt(sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(aLat)) * cos(Math.toRadians(bLat)) * sin(dLon / 2) * sin(dLon / 2)),
                sqrt(1 - (sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(aLat)) * cos(Math.toRadians(bLat)) * sin(dLon / 2) * sin(dLon / 2)))
            )
            return GeoPoint.EARTH_RADIUS_M * c
        }
    }
}
