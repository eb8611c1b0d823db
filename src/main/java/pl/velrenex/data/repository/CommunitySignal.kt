package pl.velrenex.data.repository

/** Counts of positive and negative community signals. */
data class CommunitySignal(
    val positive: Int = 0,
    val negative: Int = 0,
)
