package pl.velrenex.photo

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Zarządza plikami zdjęć punktów. Pliki trafiają do prywatnego katalogu
 * aplikacji; dla aparatu przygotowywana jest ścieżka pliku docelowego oraz jego
 * URI (przez FileProvider), pod który aparat zapisuje zdjęcie.
 */
@Singleton
class PhotoStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Rebuilt on every access, so the directory is recreated if it was removed since the last
     * call.
     */
    private val photosDir: File
        get() = File(context.filesDir, "photos").apply { mkdirs() }

    /** Przygotowuje plik docelowy i jego URI do zapisu zdjęcia aparatem. */
    fun createTarget(): PhotoTarget {
        val file = File(photosDir, "point-${UUID.randomUUID()}.jpg")
        // The authority must match the FileProvider declared for this app, otherwise getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        return PhotoTarget(file = file, uri = uri)
    }

    /** Kopiuje zdjęcie wybrane z galerii do katalogu aplikacji. */
    fun importFrom(uri: Uri, mimeType: String?): String? = runCatching {
        // Only a MIME type containing "png" keeps PNG; null or any other type is stored as jpg.
        val ext = when {
            mimeType?.contains("png", ignoreCase = true) == true -> "png"
            else -> "jpg"
        }
        val dest = File(photosDir, "point-${UUID.randomUUID()}.$ext")
        // A null stream returns null from importFrom before dest is created.
        val input: InputStream = context.contentResolver.openInputStream(uri) ?: return null
        input.use { dest.outputStream().use { out -> it.copyTo(out) } }
        dest.absolutePath
    }.getOrNull()

    /**
     * A null path counts as missing.
     */
    fun exists(path: String?): Boolean = path?.let { File(it).exists() } == true

    fun delete(path: String?) {
        if (path != null) runCatching { File(path).delete() }
    }

    /** Zwraca samą nazwę pliku (bez katalogu) dla podanej ścieżki. */
    fun fileName(path: String?): String? = path?.let { File(it).name }

    companion object {
        /** Bieżący datownik w formacie `yyyyMMdd-HHmmss`. */
        fun stamp(): String =
            SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
    }
}
