package pl.velrenex.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Extracts a human-readable message from an error body shaped like
 * `{"error":"…"}`, falling back to [fallback] when the body is missing,
 * not JSON, or carries no non-blank string error. Never throws.
 */
fun apiErrorMessage(rawBody: String?, fallback: String): String {
    if (rawBody.isNullOrBlank()) return fallback
    return runCatching {
        // The non-local return leaves the whole function, so a valid JSON body that isn't an
        // object, such as an array, yields the fallback.
        val obj = Json.parseToJsonElement(rawBody) as? JsonObject ?: return fallback
        val error = obj["error"] as? JsonPrimitive
        when {
            // Only a JSON string counts; a number, boolean or null under "error" falls back.
            error != null && error.isString -> error.content.ifBlank { fallback }
            else -> fallback
        }
    }.getOrDefault(fallback)
}
