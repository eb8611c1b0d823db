/*
 * Finds a thumbnail for a Latin species name through the Wikimedia Commons search API, then
 * downloads and decodes it into a Compose ImageBitmap. load first resolves the name to a thumbnail
 * URL once per process and then fetches the bitmap by URL, caching both steps. Every request uses
 * a blocking OkHttp execute, so load blocks its calling thread until the network calls finish.
 */
package pl.velrenex.ui.map

import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

object AtlasImages {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * sizeOf is not overridden, so the limit counts 80 entries regardless of how many bytes each
     * bitmap takes.
     */
    private val bitmapCache = LruCache<String, ImageBitmap>(80)
    /**
     * Maps each Latin name to its thumbnail URL, with an empty string marking a lookup that found
     * nothing or failed; entries are never evicted.
     */
    private val thumbUrls = ConcurrentHashMap<String, String>()

    fun load(latin: String): ImageBitmap? {
        val cached = thumbUrls[latin]
        if (cached != null) {
            // Because misses are remembered, a name with no image is never searched again, but a
            // failed bitmap download is retried on the next call.
            return if (cached.isEmpty()) null else fromCache(cached)
        }
        Log.d(TAG, "szukam zdjecia: $latin")
        val url = runCatching { fetchThumbUrl(latin) }
            .onFailure { Log.w(TAG, "blad wyszukiwania $latin: ${it.message}") }
            .getOrNull()
        Log.d(TAG, "url dla $latin = $url")
        // A lookup error is stored the same way as a miss, so it also suppresses later searches
        // for that name.
        thumbUrls[latin] = url.orEmpty()
        return url?.let { fromCache(it) }
    }

    private fun fromCache(url: String): ImageBitmap? {
        bitmapCache[url]?.let { return it }
        // Download or decode failures return null without caching, leaving the bitmap cache
        // unchanged.
        val bmp = runCatching { fetchBitmap(url) }.getOrNull() ?: return null
        bitmapCache.put(url, bmp)
        return bmp
    }

    private fun fetchBitmap(url: String): ImageBitmap? {
        val resp = client.newCall(
            Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .build()
        ).execute()
        // use closes the response; decodeByteArray returns null for bytes it cannot decode.
        val bytes = resp.use { it.body?.bytes() } ?: return null
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }

    private fun fetchThumbUrl(latin: String): String? {
        // URLEncoder turns spaces into "+", so they are rewritten as %20 before the search text
        // goes into the query string.
        val query = URLEncoder.encode("filetype:bitmap $latin", "UTF-8")
            .replace("+", "%20")
        // Requests a single search hit in namespace 6 together with its imageinfo URL scaled to
        // 400 pixels wide.
        val api = "https://commons.wikimedia.org/w/api.php" +
            "?action=query&generator=search&gsrnamespace=6" +
            "&gsrsearch=$query&gsrlimit=1" +
            "&prop=imageinfo&iiprop=url&iiurlwidth=400" +
            "&format=json&origin=*"
        val resp = runCatching {
            client.newCall(
                Request.Builder()
                    .url(api)
                    .header("User-Agent", USER_AGENT)
                    .build()
            ).execute()
        }.getOrElse {
            Log.w(TAG, "request fail $latin: ${it.message}")
            return null
        }
        // The response is closed here by hand because the use block below is never reached on this
        // path.
        if (!resp.isSuccessful) {
            Log.w(TAG, "http ${resp.code} dla $latin")
            resp.close()
            return null
        }
        val body = resp.use { it.body?.string() } ?: return null
        // ignoreUnknownKeys lets the decode skip the many response fields that CommonsSearch does
        // not declare.
        val json = Json { ignoreUnknownKeys = true }
        val parsed = runCatching { json.decodeFromString(CommonsSearch.serializer(), body) }
            .getOrElse {
                Log.w(TAG, "parse fail $latin: ${it.message}; body=${body.take(120)}")
                return null
            }
        // pages is a map, and with gsrlimit=1 it holds at most one entry, so the first value is
        // the only hit.
        val page = parsed.query?.pages?.values?.firstOrNull() ?: return null
        // Prefer the scaled image URL, fall back to the page thumbnail
        return page.imageinfo?.firstOrNull()?.thumburl ?: page.thumbnail?.source
    }

    private const val USER_AGENT = "Velrenex-Atlas/0.3.8 (Android; atlas grzybow)"
    private const val TAG = "AtlasImages"
}
