// Stand-in for the app's own backend (VelrenexApi), which can't be had: the endpoints the app
// calls, served on 127.0.0.1 from the data files beside it, with accounts, points and photos kept
// in memory and chances worked out by the app's own ChanceCalculator.
package stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import pl.velrenex.data.remote.AlertsResponse
import pl.velrenex.data.remote.ApiErrorDto
import pl.velrenex.data.remote.AppVersionDto
import pl.velrenex.data.remote.AttributionDto
import pl.velrenex.data.remote.AuthResponse
import pl.velrenex.data.remote.AuthUserDto
import pl.velrenex.data.remote.CompartmentDetailsResponse
import pl.velrenex.data.remote.CompartmentsResponse
import pl.velrenex.data.remote.CredentialsDto
import pl.velrenex.data.remote.HeatmapResponse
import pl.velrenex.data.remote.PhotoDto
import pl.velrenex.data.remote.PointDto
import pl.velrenex.data.remote.SearchResponse
import pl.velrenex.data.remote.SpeciesListResponse
import pl.velrenex.data.remote.StandDto
import pl.velrenex.data.remote.StandRankResponse
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.Poland

/** Port from the setting velrenex.port; the app reaches it through velrenex.apiBaseUrl. */
object BackendServer {
    val port: Int = System.getProperty("velrenex.port", "18765").toInt()

    internal val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    val catalog: SpeciesListResponse = json.decodeFromString(SpeciesListResponse.serializer(), data("species.json"))
    val stands: List<StandDto> = json.decodeFromString(ListSerializer(StandDto.serializer()), data("stands.json"))
    val forest = Forest(catalog.items, stands, json.decodeFromString(ListSerializer(WeatherDayJson.serializer()), data("weather.json")))

    /** What app/version answers; a test may publish another build. */
    @Volatile
    var published: AppVersionDto = json.decodeFromString(AppVersionDto.serializer(), data("app-version.json"))

    class Account(val user: AuthUserDto, val salt: ByteArray, val hash: ByteArray)
    class Photo(val name: String, val type: String, val bytes: ByteArray)

    val accounts = ConcurrentHashMap<String, Account>()
    val tokens = ConcurrentHashMap<String, AuthUserDto>()
    val points = ConcurrentHashMap<String, PointDto>()
    val photos = ConcurrentHashMap<String, Photo>()

    private var server: HttpServer? = null
    private val random = SecureRandom()

    /** Starts once; a server that another class loader of this JVM started already serves too. */
    @Synchronized
    fun start() {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                executor = Executors.newFixedThreadPool(4)
                createContext("/") { exchange -> exchange.use { handle(it) } }
                start()
            }
        } catch (busy: BindException) {
            null
        }
    }

    private fun data(name: String): String =
        BackendServer::class.java.getResource("/server/$name")?.readText()
            ?: java.io.File("stubs/server/data/$name").readText()

    internal fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/v1/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }
        val post = exchange.requestMethod == "POST"
        try {
            when {
                post && path == "auth/register" -> register(exchange)
                post && path == "auth/login" -> login(exchange)
                path == "species" -> send(exchange, 200, SpeciesListResponse.serializer(), catalog)
                path == "forest/compartments" -> {
                    val items = forest.standsIn(bbox(query["bbox"])).take(query["limit"]?.toInt() ?: 300)
                    send(
                        exchange, 200, CompartmentsResponse.serializer(),
                        CompartmentsResponse(items, items.size, "stand-in", AttributionDto("Dane leśne: zestaw przykładowy")),
                    )
                }
                path == "forest/at" -> {
                    val stand = forest.standAt(query.double("lat"), query.double("lon"))
                        ?: return error(exchange, 404, "Brak wydzielenia w tym miejscu")
                    send(exchange, 200, CompartmentDetailsResponse.serializer(), forest.details(stand, query["species_id"], points.values))
                }
                path == "forest/search" -> send(
                    exchange, 200, SearchResponse.serializer(),
                    forest.search(query.double("lat"), query.double("lon"), query["q"].orEmpty(), query["limit"]?.toInt() ?: 8, query["max_km"]?.toDouble() ?: 60.0, points.values),
                )
                path.matches(Regex("forest/\\d+/rank")) -> {
                    val stand = forest.byId(path.split("/")[1].toLong()) ?: return error(exchange, 404, "Nie ma takiego wydzielenia")
                    val ids = query["species_ids"]?.split(",")?.filter { it.isNotBlank() }
                    send(exchange, 200, StandRankResponse.serializer(), forest.rank(stand, ids, points.values))
                }
                path.matches(Regex("forest/\\d+")) -> {
                    val stand = forest.byId(path.substringAfter("/").toLong()) ?: return error(exchange, 404, "Nie ma takiego wydzielenia")
                    send(exchange, 200, CompartmentDetailsResponse.serializer(), forest.details(stand, query["species_id"], points.values))
                }
                path == "chance/heatmap" -> send(
                    exchange, 200, HeatmapResponse.serializer(),
                    forest.heatmap(bbox(query["bbox"]), query["species_ids"].orEmpty().split(",").filter { it.isNotBlank() }, query["target"], points.values),
                )
                path == "alerts" -> send(
                    exchange, 200, AlertsResponse.serializer(),
                    forest.alerts(query.double("lat"), query.double("lon"), query["species_ids"]?.split(","), query["limit"]?.toInt() ?: 8, points.values),
                )
                post && path == "points" -> {
                    user(exchange) ?: return error(exchange, 401, "Zaloguj się, żeby wysyłać punkty")
                    val point = json.decodeFromString(PointDto.serializer(), body(exchange))
                    if (!Poland.contains(GeoPoint(point.latitude, point.longitude))) return error(exchange, 400, Poland.OUT_OF_SCOPE_MESSAGE)
                    points[point.id] = point
                    send(exchange, 201, PointDto.serializer(), point)
                }
                post && path == "photos" -> {
                    user(exchange) ?: return error(exchange, 401, "Zaloguj się, żeby wysyłać zdjęcia")
                    val part = Multipart.parse(exchange)["photo"] ?: return error(exchange, 400, "Brak zdjęcia")
                    if (part.bytes.isEmpty()) return error(exchange, 400, "Puste zdjęcie")
                    val id = token(8)
                    photos[id] = Photo(part.fileName ?: "$id.jpg", part.type ?: "image/jpeg", part.bytes)
                    send(exchange, 201, PhotoDto.serializer(), PhotoDto(id, part.fileName.orEmpty(), part.bytes.size))
                }
                path.startsWith("photos/") -> {
                    val photo = photos[path.removePrefix("photos/")] ?: return error(exchange, 404, "Nie ma takiego zdjęcia")
                    raw(exchange, 200, photo.type, photo.bytes)
                }
                path == "app/version" -> send(exchange, 200, AppVersionDto.serializer(), published)
                exchange.requestURI.path.startsWith("/files/") -> {
                    val file = BackendServer::class.java.getResource("/server${exchange.requestURI.path}")
                        ?: return error(exchange, 404, "Nie ma takiego pliku")
                    raw(exchange, 200, "application/vnd.android.package-archive", file.readBytes())
                }
                else -> error(exchange, 404, "Nieznany adres: ${exchange.requestURI.path}")
            }
        } catch (bad: IllegalArgumentException) {
            error(exchange, 400, bad.message ?: "Złe zapytanie")
        }
    }

    private fun register(exchange: HttpExchange) {
        val credentials = json.decodeFromString(CredentialsDto.serializer(), body(exchange))
        val email = credentials.email.trim().lowercase()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return error(exchange, 400, "Podaj poprawny adres e-mail")
        if (credentials.password.length < 6) return error(exchange, 400, "Hasło musi mieć co najmniej 6 znaków")
        val salt = ByteArray(16).also(random::nextBytes)
        val user = AuthUserDto(accounts.size + 1L, email, credentials.displayName ?: email.substringBefore("@"))
        if (accounts.putIfAbsent(email, Account(user, salt, hash(credentials.password, salt))) != null) {
            return error(exchange, 409, "Konto z tym adresem już istnieje")
        }
        send(exchange, 201, AuthResponse.serializer(), session(user))
    }

    private fun login(exchange: HttpExchange) {
        val credentials = json.decodeFromString(CredentialsDto.serializer(), body(exchange))
        val account = accounts[credentials.email.trim().lowercase()]
        if (account == null || !MessageDigest.isEqual(account.hash, hash(credentials.password, account.salt))) {
            return error(exchange, 401, "Nieprawidłowy e-mail lub hasło")
        }
        send(exchange, 200, AuthResponse.serializer(), session(account.user))
    }

    private fun session(user: AuthUserDto): AuthResponse = token(24).let { tokens[it] = user; AuthResponse(it, user) }

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

    private fun token(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    /** The account behind the bearer token, or null for a guest or an unknown token. */
    fun user(exchange: HttpExchange): AuthUserDto? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }

    private fun bbox(text: String?): DoubleArray =
        text?.split(",")?.map { it.toDouble() }?.takeIf { it.size == 4 }?.toDoubleArray()
            ?: throw IllegalArgumentException("bbox musi mieć cztery liczby")

    private fun Map<String, String>.double(key: String): Double =
        this[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Brak parametru $key")

    private fun body(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun <T> send(exchange: HttpExchange, status: Int, serializer: KSerializer<T>, value: T) =
        raw(exchange, status, "application/json", json.encodeToString(serializer, value).toByteArray())

    private fun error(exchange: HttpExchange, status: Int, message: String) =
        raw(exchange, status, "application/json", json.encodeToString(ApiErrorDto.serializer(), ApiErrorDto(message)).toByteArray())

    private fun raw(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}

/** Serves until the process is stopped. */
fun main() {
    BackendServer.start()
    println("Backend stand-in on http://127.0.0.1:${BackendServer.port}/")
    Thread.currentThread().join()
}
