// Part of the backend stand-in: finds stands by point and bounding box and works out chances,
// rankings, search, heatmap and alerts with the app's own ChanceCalculator.
package stub.backend

import java.security.MessageDigest
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.velrenex.data.remote.AgeDetailDto
import pl.velrenex.data.remote.AlertsResponse
import pl.velrenex.data.remote.ChanceDto
import pl.velrenex.data.remote.ChanceFactorsDto
import pl.velrenex.data.remote.CommunityDto
import pl.velrenex.data.remote.CommunityFactorDto
import pl.velrenex.data.remote.CompartmentDetailsResponse
import pl.velrenex.data.remote.FungusAlertDto
import pl.velrenex.data.remote.HabitatDetailsDto
import pl.velrenex.data.remote.HabitatFactorDto
import pl.velrenex.data.remote.HabitatPartDto
import pl.velrenex.data.remote.HeatmapItemDto
import pl.velrenex.data.remote.HeatmapResponse
import pl.velrenex.data.remote.HeatmapSpeciesDto
import pl.velrenex.data.remote.PointDto
import pl.velrenex.data.remote.RankItemDto
import pl.velrenex.data.remote.SearchCandidateDto
import pl.velrenex.data.remote.SearchItemDto
import pl.velrenex.data.remote.SearchResponse
import pl.velrenex.data.remote.SeasonFactorDto
import pl.velrenex.data.remote.SpeciesDto
import pl.velrenex.data.remote.StandDto
import pl.velrenex.data.remote.StandRankResponse
import pl.velrenex.data.remote.WeatherDetailsDto
import pl.velrenex.data.remote.WeatherFactorDto
import pl.velrenex.data.remote.WeatherWindowDto
import pl.velrenex.data.repository.toDomain
import pl.velrenex.data.repository.toEntity
import pl.velrenex.data.repository.toSpecies
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.model.WeatherDay
import pl.velrenex.domain.model.haversineMeters
import pl.velrenex.domain.prediction.ChanceBreakdown
import pl.velrenex.domain.prediction.ChanceCalculator

@Serializable
class WeatherDayJson(
    val date: String,
    @SerialName("precip_mm") val precipMm: Double,
    @SerialName("tmean_c") val tmeanC: Double? = null,
    @SerialName("tmin_c") val tminC: Double? = null,
    val humidity: Double? = null,
)

class Forest(val species: List<SpeciesDto>, val stands: List<StandDto>, days: List<WeatherDayJson>) {
    private val weather = days.map { WeatherDay(it.date, it.precipMm, it.tmeanC, it.tminC, it.humidity) }

    /** The series ends on the day taken as today, for seasons and alert dates. */
    private val today: LocalDate = LocalDate.parse(days.last().date)
    private val rules: Map<String, Species> =
        species.associate { it.id to it.toEntity(BackendServer.json).toSpecies(BackendServer.json)!! }

    fun byId(id: Long) = stands.firstOrNull { it.id == id }

    fun standAt(lat: Double, lon: Double) = stands.firstOrNull { stand ->
        stand.geometry?.coordinates.orEmpty().any { polygon -> contains(polygon, lat, lon) }
    }

    /** bbox is minLon, minLat, maxLon, maxLat; a stand counts when its extent overlaps it. */
    fun standsIn(bbox: DoubleArray) = stands.filter { stand ->
        val ring = stand.geometry?.coordinates.orEmpty().flatten().flatten()
        ring.isNotEmpty() && ring.minOf { it[0] } <= bbox[2] && ring.maxOf { it[0] } >= bbox[0] &&
            ring.minOf { it[1] } <= bbox[3] && ring.maxOf { it[1] } >= bbox[1]
    }

    fun details(stand: StandDto, speciesId: String?, points: Collection<PointDto>): CompartmentDetailsResponse {
        val dto = species.firstOrNull { it.id == speciesId }
        val (positive, negative) = reports(stand, dto?.id, points)
        return CompartmentDetailsResponse(
            compartment = stand,
            species = dto,
            community = CommunityDto(positive, negative),
            weather = window(dto?.let { rules.getValue(it.id).weatherRule.windowDays } ?: 21),
            chance = dto?.let { chanceDto(stand, chance(it.id, stand, points)) },
        )
    }

    fun rank(stand: StandDto, ids: List<String>?, points: Collection<PointDto>): StandRankResponse {
        val items = species.filter { ids == null || it.id in ids }.map { dto ->
            val chance = chance(dto.id, stand, points)
            RankItemDto(
                dto.id, dto.namePl, dto.nameLat, chance.score, chance.scorePercent, chance.season == 1.0,
                chance.habitat.score, chance.weather.score, chanceDto(stand, chance),
            )
        }.sortedByDescending { it.score }
        return StandRankResponse(stand.id, items, items.size, DISCLAIMER)
    }

    /** Species names and aliases first (mode species); else habitat and tree labels (mode forest). */
    fun search(lat: Double, lon: Double, q: String, limit: Int, maxKm: Double, points: Collection<PointDto>): SearchResponse {
        val needle = q.trim().lowercase()
        val near = stands.map { it to distanceKm(lat, lon, it) }.filter { it.second <= maxKm }
        val matches = species.filter { dto -> (listOf(dto.namePl, dto.nameLat) + dto.aliases).any { needle in it.lowercase() } }
        if (needle.isNotEmpty() && matches.isNotEmpty()) {
            val target = matches.firstOrNull { it.namePl.lowercase() == needle || needle in it.aliases } ?: matches.first()
            val items = near.map { (stand, km) -> Triple(stand, km, chance(target.id, stand, points)) }
                .sortedWith(compareByDescending<Triple<StandDto, Double, ChanceBreakdown>> { it.third.score }.thenBy { it.second })
                .take(limit)
                .map { (stand, km, chance) -> item(stand, km).copy(
                    score = chance.score, percent = chance.scorePercent, habitatScore = chance.habitat.score,
                    weatherScore = chance.weather.score, speciesId = target.id, species = target.namePl,
                ) }
            return SearchResponse(
                "species", q, items, near.size, reason(items, q, maxKm),
                matches.map { SearchCandidateDto(it.id, it.namePl, it.nameLat) }, target, DISCLAIMER,
            )
        }
        val items = near.filter { (stand, _) ->
            needle.isNotEmpty() && listOfNotNull(stand.habitatLabel, stand.dominantTreeLabel).any { needle in it.lowercase() }
        }.sortedBy { it.second }.take(limit).map { (stand, km) -> item(stand, km) }
        return SearchResponse("forest", q, items, near.size, reason(items, q, maxKm), disclaimer = DISCLAIMER)
    }

    /** Each stand's best score among [ids], or the target's when one is given. */
    fun heatmap(bbox: DoubleArray, ids: List<String>, target: String?, points: Collection<PointDto>): HeatmapResponse {
        val chosen = species.filter { it.id in ids.ifEmpty { species.map(SpeciesDto::id) } }
        val items = if (chosen.isEmpty()) emptyList() else standsIn(bbox).map { stand ->
            val scores = chosen.associateWith { chance(it.id, stand, points).score }
            val top = chosen.firstOrNull { it.id == target } ?: scores.maxBy { it.value }.key
            val centre = centre(stand)
            HeatmapItemDto(
                stand.id, centre.latitude, centre.longitude, scores.getValue(top), (scores.getValue(top) * 100).toInt(),
                top.id, top.namePl, stand.habitatLabel, stand.dominantTreeLabel, stand.age, stand.areaHa,
            )
        }
        return HeatmapResponse(items, items.size, chosen.map { HeatmapSpeciesDto(it.id, it.namePl) }, DISCLAIMER, target)
    }

    /** In-season species with a good chance in a stand near the place; the fingerprint names the set. */
    fun alerts(lat: Double, lon: Double, ids: List<String>?, limit: Int, points: Collection<PointDto>): AlertsResponse {
        val near = stands.filter { distanceKm(lat, lon, it) <= ALERT_RADIUS_KM }
        val alerts = species.filter { ids == null || it.id in ids }.mapNotNull { dto ->
            val rule = rules.getValue(dto.id)
            if (ChanceCalculator.seasonFactor(rule, today.monthValue) < 1.0) return@mapNotNull null
            val (stand, chance) = near.map { it to chance(dto.id, it, points) }.maxByOrNull { it.second.score }
                ?: return@mapNotNull null
            val since = chance.weather.daysSinceRain
            if (chance.score < ALERT_MIN_SCORE || since == null) return@mapNotNull null
            val best = maxOf(today, today.minusDays(since.toLong()).plusDays(rule.weatherRule.lagDays.toLong()))
            chance.score to FungusAlertDto(
                dto.id, dto.namePl, dto.nameLat, best.toString(),
                "szansa ${chance.scorePercent}% — ${stand.habitatLabel ?: "las"}, ${stand.address ?: stand.id}",
                "Opad sprzed $since dni; owocniki pojawiają się zwykle ${rule.weatherRule.lagDays} dni po deszczu.",
                since, DISCLAIMER,
            )
        }.sortedByDescending { it.first }.take(limit).map { it.second }
        val fingerprint = if (alerts.isEmpty()) "" else MessageDigest.getInstance("SHA-256")
            .digest(alerts.map { "${it.speciesId}@${it.bestDate}" }.sorted().joinToString("|").toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }
        return AlertsResponse(alerts, near.size, fingerprint)
    }

    private fun chance(speciesId: String, stand: StandDto, points: Collection<PointDto>): ChanceBreakdown {
        val (positive, negative) = reports(stand, speciesId, points)
        return ChanceCalculator.calculate(rules.getValue(speciesId), stand.toDomain(), weather, positive, negative, today.monthValue)
    }

    /** Points in the stand for the species: found ones for, not found ones against. */
    private fun reports(stand: StandDto, speciesId: String?, points: Collection<PointDto>): Pair<Int, Int> {
        val inside = points.filter { point ->
            (speciesId == null || point.speciesId == speciesId) &&
                stand.geometry?.coordinates.orEmpty().any { contains(it, point.latitude, point.longitude) }
        }
        return inside.count { it.found } to inside.count { !it.found }
    }

    private fun chanceDto(stand: StandDto, b: ChanceBreakdown): ChanceDto {
        val rule = rules.getValue(b.speciesId).weatherRule
        return ChanceDto(
            b.speciesId, stand.id, b.score, b.scorePercent,
            ChanceFactorsDto(
                HabitatFactorDto(
                    b.habitat.score, b.habitat.tree, b.habitat.habitat, b.habitat.age,
                    HabitatDetailsDto(
                        HabitatPartDto(stand.dominantTree, stand.dominantTreeLabel, b.habitat.tree, b.habitat.treeNote),
                        HabitatPartDto(stand.habitatCode, stand.habitatLabel, b.habitat.habitat),
                        AgeDetailDto(stand.age, stand.rotationAge, b.habitat.age),
                    ),
                ),
                WeatherFactorDto(
                    b.weather.score,
                    WeatherDetailsDto(
                        rule.windowDays, b.weather.rainMm, b.weather.rainDays, rule.rainMmMin, b.weather.humidity,
                        b.weather.tmeanC, b.weather.tminNightC, rule.tminNightMinC, b.weather.frostDays,
                        rule.lagDays, b.weather.lagScore, b.weather.daysSinceRain,
                    ),
                ),
                SeasonFactorDto(b.season, today.monthValue),
                CommunityFactorDto(b.community.score, b.community.positive, b.community.negative),
            ),
            DISCLAIMER,
        )
    }

    private fun window(days: Int): WeatherWindowDto {
        val last = weather.takeLast(days)
        fun mean(values: List<Double>) = if (values.isEmpty()) 0.0 else Math.round(values.average() * 10) / 10.0
        return WeatherWindowDto(
            last.size, Math.round(last.sumOf { it.precipMm } * 10) / 10.0,
            mean(last.mapNotNull { it.tmeanC }), mean(last.mapNotNull { it.humidity }), mean(last.mapNotNull { it.tminC }),
            last.count { it.precipMm >= 1.0 }.toDouble() / last.size, last.count { (it.tminC ?: 99.0) <= 0.0 }.toDouble() / last.size,
            last.first().date, last.last().date, "stand-in",
        )
    }

    private fun item(stand: StandDto, km: Double): SearchItemDto {
        val centre = centre(stand)
        return SearchItemDto(
            stand.id, Math.round(km * 10) / 10.0, centre.latitude, centre.longitude, stand.habitatCode, stand.habitatLabel,
            stand.dominantTree, stand.dominantTreeLabel, stand.age, stand.rotationAge, stand.areaHa, stand.protectionCategory, stand.rdlp,
        )
    }

    private fun reason(items: List<SearchItemDto>, q: String, maxKm: Double) =
        if (items.isEmpty()) "Nie znaleziono „$q” w promieniu ${maxKm.toInt()} km" else null

    private fun centre(stand: StandDto): GeoPoint {
        val ring = stand.geometry?.coordinates.orEmpty().flatten().flatten()
        return GeoPoint(ring.map { it[1] }.average(), ring.map { it[0] }.average())
    }

    private fun distanceKm(lat: Double, lon: Double, stand: StandDto) = haversineMeters(GeoPoint(lat, lon), centre(stand)) / 1000.0

    /** Even-odd ray casting over a polygon's rings, positions as [lon, lat]. */
    private fun contains(polygon: List<List<List<Double>>>, lat: Double, lon: Double): Boolean {
        var inside = false
        for (ring in polygon) {
            for (i in ring.indices) {
                val a = ring[i]
                val b = ring[(i + 1) % ring.size]
                if ((a[1] > lat) != (b[1] > lat) && lon < (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]) + a[0]) inside = !inside
            }
        }
        return inside
    }

    private companion object {
        const val ALERT_RADIUS_KM = 15.0
        const val ALERT_MIN_SCORE = 0.4
        const val DISCLAIMER = "Prognoza orientacyjna — nie gwarantuje znalezienia grzybów."
    }
}
