/*
 * Holds the loaded cells and summary fields. best is the highest-scoring cell, the first one on
 * ties, or null when cells is empty.
 */
package pl.velrenex.data.repository

data class HeatmapResult(
    val cells: List<HeatmapCell>,
    val standCount: Int,
    val targetSpeciesId: String?,
    val disclaimer: String,
) {
    /** Komórka o najwyższym wyniku. */
    val best: HeatmapCell? get() = cells.maxByOrNull { it.score }
}
