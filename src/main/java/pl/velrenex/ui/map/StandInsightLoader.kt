/*
 * Fetches the insight card for a tapped stand, using the species selected at call time, and stores
 * the insight or an error in localState. inspectStandById sets insightLoading first and runs this
 * alongside the ranking load.
 */
package pl.velrenex.ui.map

import kotlinx.coroutines.flow.update
import pl.velrenex.domain.model.GeoPoint

/**
 * Wczytuje szczegóły sektora wybranego tapnięciem w mapie
 * i zapisuje wynik albo komunikat błędu w stanie ekranu.
 */
class StandInsightLoader(
    private val viewModel: MapViewModel,
    private val standId: Long,
    private val clickedAt: GeoPoint,
) {
    suspend fun load() {
        viewModel.compartments
            .insightForStand(standId, clickedAt, viewModel.localState.value.selectedSpeciesId)
            .onSuccess { insight ->
                viewModel.localState.update { it.copy(insight = insight, insightLoading = false) }
            }.onFailure { error ->
                viewModel.localState.update {
                    // A failure without a message still gets fixed text.
                    it.copy(
                        insightLoading = false,
                        insightError = error.message ?: "Brak danych o tym sektorze",
                    )
                }
            }
    }
}
