@file:JvmName("BasketItemEntityKt")

package pl.velrenex.data.local

import pl.velrenex.domain.model.BasketItem

/**
 * photoId and updatedAtEpochMs are not carried into the domain model.
 */
fun BasketItemEntity.toDomain(): BasketItem = BasketItem(
    id = id,
    name = name,
    speciesId = speciesId,
    speciesPolishName = speciesPolishName,
    speciesLatinName = speciesLatinName,
    quantity = quantity,
    note = note,
    photoPath = photoPath,
    photoUrl = photoUrl,
    latitude = latitude,
    longitude = longitude,
    observedAtEpochMs = observedAtEpochMs,
    authorName = authorName,
    mine = mine,
    ratingAvg = ratingAvg,
    ratingCount = ratingCount,
    myRating = myRating,
    synced = synced,
    ratingSynced = ratingSynced,
    pendingDelete = pendingDelete,
)

/**
 * This always produces an unsynced, not-deleted row with ratingSynced true, a null photoId and a
 * current timestamp. Saving it through upsert therefore drops any stored photoId and any pending
 * delete or rating flag.
 */
fun BasketItem.toEntity(): BasketItemEntity {
    return BasketItemEntity(
        id = id,
        name = name,
        speciesId = speciesId,
        speciesPolishName = speciesPolishName,
        speciesLatinName = speciesLatinName,
        quantity = quantity,
        note = note,
        photoPath = photoPath,
        photoId = null,
        photoUrl = photoUrl,
        latitude = latitude,
        longitude = longitude,
        observedAtEpochMs = observedAtEpochMs,
        authorName = authorName,
        mine = mine,
        ratingAvg = ratingAvg,
        ratingCount = ratingCount,
        myRating = myRating,
        ratingSynced = true,
        synced = false,
        pendingDelete = false,
        updatedAtEpochMs = System.currentTimeMillis(),
    )
}
