@file:JvmName("SpeciesRankingKt")

package pl.velrenex.domain.model

// Zaokrąglenie do najbliższej liczby całkowitej (połówki w górę).
internal fun Double.roundToInt(): Int = Math.round(this).toInt()
