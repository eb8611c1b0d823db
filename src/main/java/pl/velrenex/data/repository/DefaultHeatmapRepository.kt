/*
 * Fetches heatmap data for a map area through the injected API and maps the response into
 * HeatmapResult and HeatmapCell objects. Any exception thrown by the API call or by the mapping
 * comes back as a failed Result rather than being thrown.
 */
package pl.velrenex.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.domain.model.GeoPoint

@Singleton
class DefaultHeatmapRepository @Inject constructor(
    private val api: VelrenexApi,
) : HeatmapRepository {
    override suspend fun load(
        bounds: MapBounds,
        speciesIds: List<String>,
        targetSpeciesId: String?,
        days: Int,
    ): Result<HeatmapResult> = runCatching {
        // Bounds are sent as a minLon,minLat,maxLon,maxLat string, and the species ids are joined
        // into one comma-separated string.
        val dto = api.heatmap(
            bbox = bounds.asQuery(),
            speciesIds = speciesIds.joinToString(","),
            targetSpeciesId = targetSpeciesId,
            days = days,
        )
        // Each item's lat and lon become a GeoPoint, and dominantTreeLabel maps to treeLabel.
        // Stand count, target species and disclaimer come from the response, not from the request.
        HeatmapResult(
            cells = dto.items.map { item ->
                HeatmapCell(
                    standId = item.standId,
                    position = GeoPoint(latitude = item.lat, longitude = item.lon),
                    score = item.score,
                    topSpeciesId = item.topSpeciesId,
                    topSpeciesName = item.topSpeciesName,
                    habitatLabel = item.habitatLabel,
                    treeLabel = item.dominantTreeLabel,
                    age = item.age,
                )
            },
            standCount = dto.standCount,
            targetSpeciesId = dto.targetSpeciesId,
            disclaimer = dto.disclaimer,
        )
    }
}
