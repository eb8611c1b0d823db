package pl.velrenex.data.repository

import kotlinx.coroutines.flow.Flow
import pl.velrenex.data.remote.StandDto
import pl.velrenex.domain.model.ForestStand
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.SearchResult
import pl.velrenex.domain.model.SpeciesRanking

private const val GEOMETRY_FORMAT = 3

/** Forest-stand layer backed by the remote service. */
interface CompartmentRepository {
    /**
     * Refreshes the stands within the given bounds.
     * @return a count reported for the refreshed layer.
     */
    suspend fun refreshLayer(bounds: MapBounds): Result<Int>

    /** Insight for a known stand, evaluated for one species. */
    suspend fun insightForStand(id: Long, centre: GeoPoint, speciesId: String?): Result<StandInsight>

    /** Insight for the stand at a position, evaluated for one species. */
    suspend fun insightAt(position: GeoPoint, speciesId: String?): Result<StandInsight>

    /** Searches around a position for the query, up to [limit] results within [maxKm]. */
    suspend fun search(
        position: GeoPoint,
        query: String,
        limit: Int = 8,
        maxKm: Double = 60.0,
    ): Result<SearchResult>

    /** Species ranking for one stand over the given number of days. */
    suspend fun rankForStand(
        id: Long,
        days: Int = 21,
    ): Result<List<SpeciesRanking>>

    /** Reactive stream of what the map shows. */
    fun observeLayer(): Flow<String?>
}

/**
 * Arguments are passed by position, so their order must match the ForestStand constructor exactly.
 * Swapping two fields of the same type would still compile but would silently put values in the
 * wrong fields.
 */
fun StandDto.toDomain(): ForestStand = ForestStand(
    id,
    rdlp,
    compartmentNo,
    address,
    habitatCode,
    habitatLabel,
    dominantTree,
    dominantTreeLabel,
    age,
    rotationAge,
    maturityRatio,
    areaHa,
    protectionCategory,
    dataYear,
    sourceDataset,
)
