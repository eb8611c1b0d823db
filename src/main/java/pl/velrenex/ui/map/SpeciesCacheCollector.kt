/*
 * Copies each emitted species list into speciesCache, which combine() observes and refreshHeatmap
 * and saveDraft read.
 */
package pl.velrenex.ui.map

import kotlinx.coroutines.flow.FlowCollector
import pl.velrenex.domain.model.Species

/** Buforuje katalog gatunków w modelu widoku. */
class SpeciesCacheCollector(
    private val viewModel: MapViewModel,
) : FlowCollector<List<Species>> {
    override suspend fun emit(value: List<Species>) {
        viewModel.speciesCache.value = value
    }
}
