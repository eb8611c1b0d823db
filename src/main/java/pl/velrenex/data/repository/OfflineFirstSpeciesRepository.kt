/*
 * Serves the species catalogue from Room, converting stored rows with the injected Json, and
 * refreshes that table from the API; observers see refreshed rows through the DAO flow.
 */
package pl.velrenex.data.repository

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import pl.velrenex.data.local.SpeciesDao
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.prediction.ChanceCalculator
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Katalog gatunków: offline‑first. Room trzyma snapshot katalogu,
 * więc list i sezonowość działają bez sieci; `refresh` dociąga najnowszy
 * katalog z backendu.
 */
@Singleton
class OfflineFirstSpeciesRepository @Inject constructor(
    private val dao: SpeciesDao,
    private val api: VelrenexApi,
    private val json: Json,
) : SpeciesRepository {

    /**
     * Rows whose conversion returns null are dropped, so the list may be shorter than the table.
     */
    override fun observeAll(): Flow<List<Species>> =
        dao.observeAll().map { it.mapNotNull { e -> e.toSpecies(json) } }

    override suspend fun findById(id: String): Species? =
        dao.findById(id)?.toSpecies(json)

    /**
     * Reads one snapshot of the table; a species stays when month falls among its seasonMonths.
     */
    override suspend fun inSeason(month: Int): List<Species> =
        dao.observeAll().first()
            .mapNotNull { it.toSpecies(json) }
            .filter { month in ChanceCalculator.seasonMonths(it.seasonStartMonth, it.seasonEndMonth) }

    override suspend fun refresh(): Result<Int> = runCatching {
        val dtos = api.species().items
        // An empty response writes nothing, so the stored catalogue is kept as it was.
        if (dtos.isNotEmpty()) dao.upsertAll(dtos.map { it.toEntity(json) })
        Log.i(TAG, "Pobrano ${dtos.size} gatunkow, w bazie ${dao.count()}")
        // Success carries the fetched count, not the table size; any thrown error becomes a logged
        // failure.
        dtos.size
    }.onFailure { Log.e(TAG, "Pobieranie gatunkow nieudane: ${it.message}", it) }

    private companion object {
        const val TAG = "SpeciesRepository"
    }
}
