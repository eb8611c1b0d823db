package pl.velrenex.ui.map

import android.util.Log
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.roundToInt
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.Poland

/**
 * Zarządza kadrowaniem mapy: granice w stopniach <-> zoom MapLibre.
 *
 * Zasada: geodezja jest w stopniach (lat/lon), a mapa operuje kadrem w zoomie.
 * Trzeba przeliczyć granice AOI na zoom, który faktycznie wpasowuje je w ekran
 * z zachowaniem proporcji.
 *
 * Podejście Web Mercatora: na poziomie zoom z rozmiarem kafla 256 px,
 * skala wynosi ok. 156543.03 m/px * cos(lat) przy zoom 0. Każdy kolejny
 * zoom dzieli ją przez 2.
 */
object MapCamera {
    private const val TAG = "MapCamera"

    // Bezpieczne marginesy, żeby teren nie dotykał krawędzi ekranu (px).
    private const val PADDING_PX = 48

    // Zoom 0 dla kafla 256 px: metry na piksel przy równiku.
    private const val METRES_PER_PX_ZOOM_0 = 156543.03392

    private const val MIN_ZOOM = 2.0
    private const val MAX_ZOOM = 18.0

    /** Domyślna rozpiętość kadru wokół środka, w kilometrach. */
    const val DEFAULT_SPAN_KM = 20.0

    /**
     * Kadruje widok kwadratem [spanKm] x [spanKm] wokół [centre] i zwraca
     * granice tego kwadratu.
     *
     * @return granice kadrowanego obszaru albo null, gdy wymiary mapy
     *         nie są dodatnie.
     */
    fun frameAround(
        map: MapLibreMap,
        width: Int,
        height: Int,
        centre: GeoPoint,
        spanKm: Double = DEFAULT_SPAN_KM,
    ): MapBounds? {
        if (width <= 0 || height <= 0) {
            Log.w(TAG, "frameAround: złe wymiary ${width}x$height")
            return null
        }
        // Example: 20 km at lat 52° gives halfLat ≈ 10 / 111.32 ≈ 0.0898° and halfLon ≈ 10 /
        // (111.32 * 0.616) ≈ 0.146°.
        val halfLat = (spanKm / 2.0) / KM_PER_DEGREE_LAT
        val cosLat = cos(Math.toRadians(centre.latitude)).coerceAtLeast(0.01)
        val halfLon = (spanKm / 2.0) / (KM_PER_DEGREE_LAT * cosLat)
        // The arguments go north, east, south, west.
        val bounds = LatLngBounds.from(
            centre.latitude + halfLat, centre.longitude + halfLon,
            centre.latitude - halfLat, centre.longitude - halfLon,
        )
        val camera = zoomForBounds(bounds, width, height)
        map.cameraPosition = camera
        Log.d(TAG, "Kadr ${spanKm.toInt()} km: zoom=${camera.zoom}, centrum=${camera.target}")
        // MapBounds takes its arguments as west, south, east, north.
        return MapBounds(
            bounds.longitudeWest, bounds.latitudeSouth,
            bounds.longitudeEast, bounds.latitudeNorth,
        )
    }

    /** Szybkie kadrowanie całej Polski. */
    fun framePoland(map: MapLibreMap, width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            Log.w(TAG, "framePoland: złe wymiary ${width}x$height")
            return
        }
        // LatLngBounds.from(north, east, south, west)
        val bounds = LatLngBounds.from(Poland.MAX_LAT, Poland.MAX_LON, Poland.MIN_LAT, Poland.MIN_LON)
        val camera = zoomForBounds(bounds, width, height)
        map.cameraPosition = camera
        Log.d(TAG, "Kadr całej Polski: zoom=${camera.zoom}, centrum=${camera.target}")
    }

    private fun zoomForBounds(
        bounds: LatLngBounds,
        width: Int,
        height: Int,
    ): CameraPosition {
        // Screens narrower or shorter than 96 px would leave a zero or negative area, so it is
        // floored at 1 px to keep the mpp division finite.
        val availW = (width - 2 * PADDING_PX).coerceAtLeast(1)
        val availH = (height - 2 * PADDING_PX).coerceAtLeast(1)

        // Środek prostokąta.
        val centerLat = (bounds.latitudeNorth + bounds.latitudeSouth) / 2.0
        val centerLon = (bounds.longitudeEast + bounds.longitudeWest) / 2.0
        // Clamping cos(lat) at 0.01 stops the longitude scale from reaching zero near the poles,
        // which would otherwise push zoom toward infinity or divide by zero.
        val cosLat = cos(Math.toRadians(centerLat)).coerceAtLeast(0.01)

        // Przelicz rozpiętość AOI w stopniach na metry (z korekcją cos(lat) dla szerokości).
        val metresPerDegLat = 111_320.0
        val metresPerDegLon = 111_320.0 * cosLat

        // These constants are metres per degree (111 320 m), so the spans and mpp come out in
        // metres.
        val spanLatM = abs(bounds.latitudeNorth - bounds.latitudeSouth) * metresPerDegLat
        val spanLonM = abs(bounds.longitudeEast - bounds.longitudeWest) * metresPerDegLon

        // Metry na piksel potrzebne dla każdej osi - bierzemy większą wartość,
        // żeby oba boki były widoczne.
        val mpp = maxOf(spanLatM / availH, spanLonM / availW)

        // zoom = log2(METRES_PER_PX_ZOOM_0 * cos(lat) / mpp)
        val zoomRaw = ln(METRES_PER_PX_ZOOM_0 * cosLat / mpp) / ln(2.0)
        // Degenerate bounds give mpp = 0, so zoomRaw becomes infinity and is clamped to 18.
        // Example: mpp 100 at lat 52° gives log2(156543 * 0.616 / 100) ≈ 9.91.
        val zoom = zoomRaw.coerceIn(MIN_ZOOM, MAX_ZOOM)

        // Ile kilometrów faktycznie widać na szerokości ekranu?
        val visibleKm = (METRES_PER_PX_ZOOM_0 * cosLat / (1 shl zoom.toInt())) *
            (availW.toDouble()) / 1000.0
        // visibleKm uses the zoom truncated to Int, so at zoom 10.6 it reports the width for zoom
        // 10. It is only logged.
        Log.d(TAG, "zoom=$zoom, mpp=$mpp, widoczne ${visibleKm.toInt()} km szerokości")

        return CameraPosition.Builder()
            .target(LatLng(centerLat, centerLon))
            .zoom(zoom)
            .build()
    }

    // 1° szerokości to ~111,32 km (przybliżenie sferyczne, bez elipsoidy WGS84).
    private const val KM_PER_DEGREE_LAT = 111.32

    /** Czytelna rozpiętość kadru. */
    fun spanDescription(spanKm: Double = DEFAULT_SPAN_KM): String {
        val rounded = spanKm.roundToInt()
        return "~$rounded km"
    }

    /**
     * Czy przejście z [previous] do [current] to ruch większy niż [metres].
     * Brak poprzedniej pozycji zawsze liczy się jako ruch.
     */
    fun isMeaningfulMove(previous: GeoPoint?, current: GeoPoint, metres: Double): Boolean {
        if (previous == null) return true
        val dLat = abs(previous.latitude - current.latitude) * KM_PER_DEGREE_LAT
        val dLon = abs(previous.longitude - current.longitude) * KM_PER_DEGREE_LAT
        val distanceKm = dLat + dLon // przybliżony dystans do porównań (1° = 111,32 km)
        // Longitude uses 111.32 km per degree without cos(lat), and the two axes are added.
        // Example: 0.001° on each axis gives 222.64 m.
        return distanceKm * 1000 > metres
    }
}
