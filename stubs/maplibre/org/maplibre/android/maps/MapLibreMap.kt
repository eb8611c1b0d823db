// Stand-in for MapLibre's native renderer: the map keeps its camera, style and listeners, projects
// with Web Mercator (512 px tiles) and hit-tests the features that its GeoJSON sources hold.
package org.maplibre.android.maps

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.geometry.VisibleRegion
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

class MapLibreMap internal constructor(private val view: MapView) {
    private val clickListeners = mutableListOf<OnMapClickListener>()
    private val longClickListeners = mutableListOf<OnMapLongClickListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()

    var style: Style? = null
        private set

    /** Setting the camera moves the map at once; the idle listeners hear of it. */
    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0)
        set(value) {
            field = value
            view.invalidate()
            idleListeners.toList().forEach { it.onCameraIdle() }
        }

    val projection = Projection()

    fun setStyle(uri: String, callback: Style.OnStyleLoaded) {
        Handler(Looper.getMainLooper()).post {
            val loaded = Style(uri)
            style = loaded
            callback.onStyleLoaded(loaded)
        }
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners += listener
    }

    fun addOnMapLongClickListener(listener: OnMapLongClickListener) {
        longClickListeners += listener
    }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners += listener
    }

    /** Features of the layers' GeoJSON sources under [point]: pins within 24 px, polygons containing it. */
    fun queryRenderedFeatures(point: PointF, vararg layerIds: String): List<Feature> {
        val current = style ?: return emptyList()
        val at = projection.fromScreenLocation(point)
        return layerIds.mapNotNull { current.getLayer(it) }
            .mapNotNull { current.getSourceAs<GeoJsonSource>(it.sourceId) }
            .flatMap { it.features }
            .filter { feature ->
                when (val geometry = feature.geometry()) {
                    is Point -> projection.toScreenLocation(LatLng(geometry.latitude(), geometry.longitude()))
                        .let { hypot(it.x - point.x, it.y - point.y) <= HIT_RADIUS_PX }
                    is Polygon -> contains(geometry.coordinates(), at)
                    is MultiPolygon -> geometry.coordinates().any { contains(it, at) }
                    else -> false
                }
            }
    }

    internal fun click(point: PointF) {
        val at = projection.fromScreenLocation(point)
        clickListeners.toList().any { it.onMapClick(at) }
    }

    internal fun longClick(point: PointF) {
        val at = projection.fromScreenLocation(point)
        longClickListeners.toList().any { it.onMapLongClick(at) }
    }

    /** A drag moves the camera; the idle listeners hear of it when the finger lifts. */
    internal fun panBy(dx: Float, dy: Float) {
        val target = projection.fromScreenLocation(PointF(view.width / 2f + dx, view.height / 2f + dy))
        projection.moved = cameraPosition.copy(target = target)
        view.invalidate()
    }

    internal fun settle() {
        val moved = projection.moved ?: return
        projection.moved = null
        cameraPosition = moved
    }

    /** Even-odd ray casting over the outer ring and holes. */
    private fun contains(rings: List<List<Point>>, at: LatLng): Boolean {
        var inside = false
        for (ring in rings) {
            for (i in ring.indices) {
                val a = ring[i]
                val b = ring[(i + 1) % ring.size]
                if ((a.latitude() > at.latitude) != (b.latitude() > at.latitude) &&
                    at.longitude < (b.longitude() - a.longitude()) * (at.latitude - a.latitude()) /
                    (b.latitude() - a.latitude()) + a.longitude()
                ) {
                    inside = !inside
                }
            }
        }
        return inside
    }

    inner class Projection {
        internal var moved: CameraPosition? = null

        private val camera get() = moved ?: cameraPosition
        private val worldSize get() = TILE_SIZE * 2.0.pow(camera.zoom)

        private fun x(lon: Double) = (lon + 180.0) / 360.0 * worldSize
        private fun y(lat: Double) = (1.0 - ln(tan(Math.toRadians(lat)) + 1.0 / cos(Math.toRadians(lat))) / PI) / 2.0 * worldSize

        fun toScreenLocation(latLng: LatLng): PointF {
            val target = camera.target ?: LatLng(0.0, 0.0)
            return PointF(
                (x(latLng.longitude) - x(target.longitude) + view.width / 2.0).toFloat(),
                (y(latLng.latitude) - y(target.latitude) + view.height / 2.0).toFloat(),
            )
        }

        fun fromScreenLocation(point: PointF): LatLng {
            val target = camera.target ?: LatLng(0.0, 0.0)
            val px = x(target.longitude) + point.x - view.width / 2.0
            val py = y(target.latitude) + point.y - view.height / 2.0
            val lon = px / worldSize * 360.0 - 180.0
            val lat = Math.toDegrees(2.0 * atan(exp(PI * (1.0 - 2.0 * py / worldSize))) - PI / 2.0)
            return LatLng(lat, lon)
        }

        val visibleRegion: VisibleRegion
            get() {
                val northWest = fromScreenLocation(PointF(0f, 0f))
                val southEast = fromScreenLocation(PointF(view.width.toFloat(), view.height.toFloat()))
                return VisibleRegion(
                    LatLngBounds.from(northWest.latitude, southEast.longitude, southEast.latitude, northWest.longitude),
                )
            }
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
    }

    fun interface OnMapLongClickListener {
        fun onMapLongClick(point: LatLng): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val HIT_RADIUS_PX = 24.0
    }
}
