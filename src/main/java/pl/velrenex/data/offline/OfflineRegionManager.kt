/*
 * Downloads map tiles for a rectangular area into MapLibre's offline storage and deletes stored
 * regions by id. A download builds a tile-pyramid definition and UTF-8 JSON metadata, then creates
 * the region. Once it exists, an observer is attached and the region is set active. Results arrive
 * asynchronously through the caller's callback as OfflineRegionState values.
 */
package pl.velrenex.data.offline

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition

/**
 * Wrapper around [OfflineManager] (MapLibre's offline maps API). Downloads
 * tiles for a bounding box within a zoom range and stores the region together
 * with its style URL and JSON metadata (name and zoom range).
 */
@Singleton
class OfflineRegionManager @Inject constructor(
	@ApplicationContext private val context: Context,
) {
	private val json = Json { ignoreUnknownKeys = true }
	/**
	 * Lazy, so the OfflineManager instance is only fetched on the first download or delete call.
	 */
	private val manager: OfflineManager by lazy { OfflineManager.getInstance(context) }

	fun download(
		name: String,
		styleUrl: String,
		bounds: LatLngBounds,
		minZoom: Int,
		maxZoom: Int,
		onState: (OfflineRegionState) -> Unit,
	) {
		// The pixel ratio comes from the screen density, so tiles are fetched for the device's
		// resolution.
		val definition = OfflineTilePyramidRegionDefinition(
			styleUrl = styleUrl,
			bounds = bounds,
			minZoom = minZoom.toDouble(),
			maxZoom = maxZoom.toDouble(),
			pixelRatio = context.resources.displayMetrics.density,
		)
		// The name and zoom range are stored as UTF-8 JSON bytes alongside the region.
		val metadata = json
			.encodeToString(
				RegionMetadata.serializer(),
				RegionMetadata(name = name, minZoom = minZoom.toDouble(), maxZoom = maxZoom.toDouble()),
			)
			.toByteArray(Charsets.UTF_8)

		manager.createOfflineRegion(
			definition,
			metadata,
			object : OfflineManager.CreateOfflineRegionCallback {
				override fun onCreate(region: OfflineRegion) {
					region.setObserver(object : OfflineRegion.OfflineRegionObserver {
						override fun onStatusChanged(status: OfflineRegionStatus) {
							// Progress is completed divided by required resources, for example 30
							// of 120 gives 0.25; coerceAtLeast(1) avoids dividing by zero when
							// nothing is required yet.
							val state = if (status.isComplete) {
								OfflineRegionState.Completed(name)
							} else {
								val progress = status.completedResourceCount.toFloat() /
									status.requiredResourceCount.coerceAtLeast(1)
								OfflineRegionState.Running(name = name, progress = progress)
							}
							onState(state)
						}

						override fun onError(error: OfflineRegionError) {
							onState(OfflineRegionState.Failed(name = name, reason = error.message))
						}

						// Hitting the tile count limit is reported as Failed with a fixed message
						// rather than library text.
						override fun mapboxTileCountLimitExceeded(limit: Long) {
							onState(OfflineRegionState.Failed(name = name, reason = "Przekroczono limit kafelkow"))
						}
					})
					// The observer is attached before activation, so the first status updates
					// reach the callback.
					region.setDownloadState(OfflineRegion.STATE_ACTIVE)
					onState(OfflineRegionState.Running(name = name, progress = 0f))
				}

				// Creation failed, so no region exists and the library's error text becomes the
				// failure reason.
				override fun onError(error: String) {
					onState(OfflineRegionState.Failed(name = name, reason = error))
				}
			},
		)
	}

	/**
	 * onDone fires once on every path (deleted, delete error, not found, lookup error), so callers
	 * cannot tell success from failure.
	 */
	fun delete(id: Long, onDone: () -> Unit) {
		manager.getOfflineRegion(
			id,
			object : OfflineManager.GetOfflineRegionCallback {
				override fun onRegion(region: OfflineRegion) {
					region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
						override fun onDelete() = onDone()
						override fun onError(error: String) = onDone()
					})
				}

				override fun onRegionNotFound() = onDone()
				override fun onError(error: String) = onDone()
			},
		)
	}
}
