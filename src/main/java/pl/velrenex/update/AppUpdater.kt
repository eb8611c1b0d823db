package pl.velrenex.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import pl.velrenex.BuildConfig
import pl.velrenex.data.remote.AppVersionDto
import pl.velrenex.data.remote.VelrenexApi

/**
 * Aktualizacja aplikacji spoza sklepu: sprawdza wersję na serwerze, pobiera plik do cache
 * i przekazuje go systemowemu instalatorowi.
 */
@Singleton
class AppUpdater @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VelrenexApi,
    private val client: OkHttpClient,
) {
    /** Pobrany plik, który czeka na zgodę na instalację z nieznanych źródeł. */
    private var pending: File? = null

    /** The server's version when it is newer than this build; null otherwise or on error. */
    suspend fun check(): AppVersionDto? =
        runCatching { api.appVersion() }.getOrNull()?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }

    /** Throws with the reason when the file cannot be had. */
    suspend fun download(info: AppVersionDto): File = withContext(Dispatchers.IO) {
        val url = BuildConfig.API_BASE_URL.toHttpUrl().resolve(info.apkUrl)
            ?: throw IOException("Zły adres aktualizacji: ${info.apkUrl}")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Nie udało się pobrać aktualizacji (${response.code})")
            val file = File(context.cacheDir, "updates/velrenex-${info.versionCode}.apk")
            file.parentFile?.mkdirs()
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            file
        }
    }

    /**
     * Opens the system installer; without leave to install from this app it opens that setting
     * instead, keeps the file for [installPending] and returns false.
     */
    fun install(apk: File): Boolean {
        pending = apk
        if (!context.packageManager.canRequestPackageInstalls()) {
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            return false
        }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
        pending = null
        return true
    }

    /** Installs the file that waited for leave to install; false when none waits or leave is still missing. */
    fun installPending(): Boolean = pending?.let(::install) ?: false
}
