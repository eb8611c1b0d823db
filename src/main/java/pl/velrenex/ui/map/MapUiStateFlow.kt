package pl.velrenex.ui.map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.Species
import pl.velrenex.track.TrackSession
import pl.velrenex.track.TrackSummary

/**
 * Scala dane z kilku strumieni w jeden stan ekranu.
 */
class MapUiStateFlow(
    private val flows: Array<Flow<*>>,
) : Flow<MapUiState> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<MapUiState>) {
        // The casts depend on array order: points, pending count, species, compartment layer, auth, screen state,
        // track session, history. Reordering the flows breaks them at runtime.
        combine(*flows) { vals ->
            val points = vals[0] as List<MushroomPoint>
            val pendingCount = vals[1] as Int
            val species = vals[2] as List<Species>
            val layerJson = vals[3] as String?
            val auth = vals[4] as AuthUiState
            val ui = vals[5] as MapUiState
            val session = vals[6] as TrackSession
            // Only the history size reaches the screen state.
            val history = vals[7] as List<TrackSummary>
            ui.copy(
                points = points,
                pendingSyncCount = pendingCount,
                species = species,
                compartmentLayerJson = layerJson,
                trackSession = session,
                trackHistoryCount = history.size,
                session = auth.session,
                authLoading = auth.loading,
                authError = auth.error,
                authSkipped = auth.skipped,
            )
        }.collect(collector)
    }
}
