/*
 * Decoded alerts payload whose fields all have defaults, so absent keys still deserialize.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AlertsResponse(
    val alerts: List<FungusAlertDto> = emptyList(),
    val checked: Int = 0,
    val fingerprint: String = "",
)
