/*
 * Loads heatmap cells for a map area. days defaults to 21, and failures are returned as Result.
 */
package pl.velrenex.data.repository

interface HeatmapRepository {
    suspend fun load(
        bounds: MapBounds,
        speciesIds: List<String>,
        targetSpeciesId: String?,
        days: Int = 21,
    ): Result<HeatmapResult>
}
