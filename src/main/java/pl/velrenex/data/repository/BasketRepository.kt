/*
 * Defines basket storage that exposes its items and a pending-sync count as flows, with suspending
 * add, delete, rate and sync operations.
 */
package pl.velrenex.data.repository

import kotlinx.coroutines.flow.Flow
import pl.velrenex.domain.model.BasketItem

interface BasketRepository {
    fun observeItems(): Flow<List<BasketItem>>
    fun observePendingSyncCount(): Flow<Int>
    suspend fun add(item: BasketItem)
    suspend fun delete(item: BasketItem)
    suspend fun rate(itemId: String, rating: Int)
    suspend fun sync(): Result<Int>
}
