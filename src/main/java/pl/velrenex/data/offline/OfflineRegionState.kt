/*
 * Models one region's download lifecycle; Running carries the completed fraction of resources, and
 * only Idle has no region name.
 */
package pl.velrenex.data.offline

/** Download state of one offline region. */
sealed interface OfflineRegionState {
	data object Idle : OfflineRegionState

	data class Running(val name: String, val progress: Float) : OfflineRegionState

	data class Completed(val name: String) : OfflineRegionState

	data class Failed(val name: String, val reason: String) : OfflineRegionState
}
