package pl.velrenex.domain.model

/**
 * Jedna pozycja koszyka wraz z oznaczeniami lokalnymi.
 */
data class BasketItem(
    val id: String,
    val name: String,
    val speciesId: String?,
    val speciesPolishName: String?,
    val speciesLatinName: String?,
    val quantity: Int,
    val note: String?,
    val photoPath: String?,
    val photoUrl: String?,
    val latitude: Double?,
    val longitude: Double?,
    val observedAtEpochMs: Long,
    val authorName: String?,
    val mine: Boolean,
    val ratingAvg: Double,
    val ratingCount: Int,
    val myRating: Int,
    val synced: Boolean,
    val ratingSynced: Boolean,
    val pendingDelete: Boolean,
) {
    /** Lokalna ścieżka zdjęcia, a gdy jej brak — adres zdalny. */
    val displayPhoto: String? get() = photoPath ?: photoUrl

    /** Oczekuje na wysyłkę do backendu (wpis, usunięcie lub ocena). */
    val awaitingSync: Boolean get() = !synced || pendingDelete || (!ratingSynced && myRating > 0)
}
