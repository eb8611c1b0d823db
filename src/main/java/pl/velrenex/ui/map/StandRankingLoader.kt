package pl.velrenex.ui.map

/** Wczytuje ranking dla wskazanego sektora. */
class StandRankingLoader(
    private val viewModel: MapViewModel,
    private val standId: Long,
) {
    /**
     * Always uses the stand id fixed at construction.
     */
    fun load() {
        viewModel.loadRanking(standId)
    }
}
