/*
 * Sends a local image file to the API as a multipart form with a photo part and a filename part,
 * and returns the server id. It also builds the relative download path for an id, with the content
 * type picked from the file extension.
 */
package pl.velrenex.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import pl.velrenex.data.remote.VelrenexApi

/**
 * Uploaduje NOWĄ lokalną fotę na backend i zwraca jej serwerowe `id`.
 */
@Singleton
class PhotoUploader @Inject constructor(
    private val api: VelrenexApi,
    @ApplicationContext private val context: Context,
) {
    /** Wrzuca fotę; `null` gdy brak/pusty plik, błąd sieci lub puste `id`. */
    suspend fun upload(absolutePath: String): String? {
        val file = File(absolutePath)
        // Missing or empty files are rejected before any request is built.
        if (!file.exists() || file.length() == 0L) return null
        val part = MultipartBody.Part.createFormData(
            "photo",
            file.name,
            file.asRequestBody(mimeTypeFor(file).toMediaTypeOrNull()),
        )
        val filename = MultipartBody.Part.createFormData("filename", file.name)
        // Any failure of the upload call yields null, as does a blank id.
        return runCatching { api.uploadPhoto(part, filename).id }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
    }

    /** Adres do pobrania zdjęcia — wzorzec `/api/v1/photos/{id}`. */
    fun remoteUrl(photoId: String): String = "/api/v1/photos/$photoId"

    /**
     * The extension check ignores case; unlisted extensions, including jpg or none, fall back to
     * image/jpeg.
     */
    private fun mimeTypeFor(file: File): String = when (file.extension.lowercase()) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        "heic" -> "image/heic"
        else -> "image/jpeg"
    }
}
