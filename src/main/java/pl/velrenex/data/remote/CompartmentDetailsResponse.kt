package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

/**
 * Forest compartment together with its optional species, community,
 * weather and chance data.
 */
@Serializable
data class CompartmentDetailsResponse(
    val compartment: StandDto,
    val species: SpeciesDto? = null,
    val community: CommunityDto? = null,
    val weather: WeatherWindowDto? = null,
    val chance: ChanceDto? = null,
)
