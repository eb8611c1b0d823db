/*
 * Serializable pair of positive and negative counts, each zero when omitted.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CommunityDto(val positive: Int = 0, val negative: Int = 0)
