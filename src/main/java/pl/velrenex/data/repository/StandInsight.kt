package pl.velrenex.data.repository

import pl.velrenex.domain.model.ForestStand
import pl.velrenex.domain.prediction.ChanceBreakdown

/**
 * Analiza pojedynczego lasu: prognoza dla gatunkow [ChanceBreakdown] wraz z
 * sygnalem ze społeczności [CommunitySignal] i streszczeniem pogody.
 */
data class StandInsight(
    val stand: ForestStand,
    /** Prognoza dla gatunkow; `null` gdy jej brak. */
    val chance: ChanceBreakdown?,
    val community: CommunitySignal,
    /** Opis stanu pogody do wyświetlenia; `null`, gdy brak. */
    val weatherSummary: String?,
)
