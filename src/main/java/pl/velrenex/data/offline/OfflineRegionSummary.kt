package pl.velrenex.data.offline

/** Summary of one downloaded offline region, for listing in the UI. */
data class OfflineRegionSummary(
	val id: Long,
	val name: String,
)
