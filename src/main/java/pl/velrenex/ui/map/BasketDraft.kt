/*
 * Immutable snapshot of one basket entry; species, photo and coordinates may be null.
 */
package pl.velrenex.ui.map

internal data class BasketDraft(
    val id: String,
    val name: String,
    val note: String,
    val quantity: Int,
    val speciesId: String?,
    val photoPath: String?,
    val observedAtEpochMs: Long,
    val latitude: Double?,
    val longitude: Double?,
)
