// Stand-in for MapLibre's native renderer: offline regions work out the tiles that their bounds
// and zoom range cover and report progress to completion; no tile is fetched.
package org.maplibre.android.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan
import org.maplibre.android.geometry.LatLngBounds

class OfflineTilePyramidRegionDefinition(
    val styleUrl: String,
    val bounds: LatLngBounds,
    val minZoom: Double,
    val maxZoom: Double,
    val pixelRatio: Float,
) {
    /** Tiles of every zoom level in the range that the bounds touch. */
    fun tileCount(): Long = (minZoom.toInt()..maxZoom.toInt()).sumOf { zoom ->
        val tiles = 1 shl zoom
        fun column(lon: Double) = floor((lon + 180.0) / 360.0 * tiles).toLong().coerceIn(0, tiles - 1L)
        fun row(lat: Double): Long {
            val rad = Math.toRadians(lat)
            return floor((1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0 * tiles).toLong().coerceIn(0, tiles - 1L)
        }
        (column(bounds.longitudeEast) - column(bounds.longitudeWest) + 1) *
            (row(bounds.latitudeSouth) - row(bounds.latitudeNorth) + 1)
    }
}

class OfflineRegionError(val reason: String, val message: String)

class OfflineRegionStatus(
    val completedResourceCount: Long,
    val requiredResourceCount: Long,
) {
    val isComplete: Boolean get() = completedResourceCount >= requiredResourceCount
}

class OfflineRegion internal constructor(
    val id: Long,
    val definition: OfflineTilePyramidRegionDefinition,
    val metadata: ByteArray,
    private val manager: OfflineManager,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var observer: OfflineRegionObserver? = null
    private var state = STATE_INACTIVE

    fun setObserver(observer: OfflineRegionObserver?) {
        this.observer = observer
    }

    fun setDownloadState(state: Int) {
        this.state = state
        if (state != STATE_ACTIVE) return
        val required = definition.tileCount()
        if (required > manager.tileCountLimit) {
            handler.post { observer?.mapboxTileCountLimitExceeded(manager.tileCountLimit) }
            return
        }
        step(0, required)
    }

    /** One tenth of the tiles every STEP_MS. */
    private fun step(done: Long, required: Long) {
        handler.postDelayed({
            if (state != STATE_ACTIVE) return@postDelayed
            val completed = minOf(required, done + (required / STEPS).coerceAtLeast(1))
            observer?.onStatusChanged(OfflineRegionStatus(completed, required))
            if (completed < required) step(completed, required) else state = STATE_INACTIVE
        }, STEP_MS)
    }

    fun delete(callback: OfflineRegionDeleteCallback) {
        state = STATE_INACTIVE
        manager.regions.remove(id)
        handler.post { callback.onDelete() }
    }

    interface OfflineRegionObserver {
        fun onStatusChanged(status: OfflineRegionStatus)

        fun onError(error: OfflineRegionError)

        fun mapboxTileCountLimitExceeded(limit: Long)
    }

    interface OfflineRegionDeleteCallback {
        fun onDelete()

        fun onError(error: String)
    }

    companion object {
        const val STATE_INACTIVE = 0
        const val STATE_ACTIVE = 1
        private const val STEPS = 10
        private const val STEP_MS = 200L
    }
}

class OfflineManager private constructor() {
    internal val regions = LinkedHashMap<Long, OfflineRegion>()
    private var nextId = 1L

    /** MapLibre's default tile count limit, here for each region. */
    var tileCountLimit = 6000L

    fun createOfflineRegion(
        definition: OfflineTilePyramidRegionDefinition,
        metadata: ByteArray,
        callback: CreateOfflineRegionCallback,
    ) {
        val region = OfflineRegion(nextId++, definition, metadata, this)
        regions[region.id] = region
        Handler(Looper.getMainLooper()).post { callback.onCreate(region) }
    }

    fun getOfflineRegion(id: Long, callback: GetOfflineRegionCallback) {
        val region = regions[id]
        Handler(Looper.getMainLooper()).post {
            if (region != null) callback.onRegion(region) else callback.onRegionNotFound()
        }
    }

    interface CreateOfflineRegionCallback {
        fun onCreate(region: OfflineRegion)

        fun onError(error: String)
    }

    interface GetOfflineRegionCallback {
        fun onRegion(region: OfflineRegion)

        fun onRegionNotFound()

        fun onError(error: String)
    }

    companion object {
        private var instance: OfflineManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OfflineManager =
            instance ?: OfflineManager().also { instance = it }
    }
}
