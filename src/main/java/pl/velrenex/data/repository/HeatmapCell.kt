/*
 * One scored stand on the heatmap: its id, position and score, plus nullable species, habitat,
 * tree and age details.
 */
package pl.velrenex.data.repository

import pl.velrenex.domain.model.GeoPoint

data class HeatmapCell(
    val standId: Long,
    val position: GeoPoint,
    val score: Double,
    val topSpeciesId: String?,
    val topSpeciesName: String?,
    val habitatLabel: String?,
    val treeLabel: String?,
    val age: Int?,
)
