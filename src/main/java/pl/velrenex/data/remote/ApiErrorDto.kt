package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

/** Error body shape `{"error":"…"}`. */
@Serializable
data class ApiErrorDto(val error: String = "")
