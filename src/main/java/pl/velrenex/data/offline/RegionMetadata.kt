/*
 * Serializable JSON payload written as each offline region's metadata bytes.
 */
package pl.velrenex.data.offline

import kotlinx.serialization.Serializable

@Serializable
internal data class RegionMetadata(
	val name: String,
	val minZoom: Double,
	val maxZoom: Double,
)
