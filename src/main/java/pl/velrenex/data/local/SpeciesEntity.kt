package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Catalog row; rulesJson keeps the whole SpeciesDto, from which the species is read back.
 */
@Entity(tableName = "species")
data class SpeciesEntity(
    @PrimaryKey val id: String,
    val namePl: String,
    val nameLat: String,
    val genus: String?,
    val trophicMode: String,
    val seasonStartMonth: Int,
    val seasonEndMonth: Int,
    val edibility: String,
    val isProtected: Boolean,
    val notes: String?,
    val rulesJson: String,
    val syncedAtEpochMs: Long,
)
