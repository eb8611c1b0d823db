/*
 * Creates and updates the MapLibre sources, icons and layers that draw this map. `install` adds to
 * a `Style` only the pieces it does not have yet, and the order of those adds sets the drawing
 * stack: compartment fill and outline, then the selected stand, the heatmap, point pins, the user
 * pin and, on top, the navigation line. Each setter then replaces the whole GeoJSON content of one
 * source. It finds that source through `geoJsonSource`, so a setter called on a style that
 * `install` has not prepared changes nothing. Point features choose their icon through an `icon`
 * property, and `pointIconName` must produce the same name in `install` and in `setPoints`.
 */
package pl.velrenex.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import kotlin.math.roundToInt
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.expressions.Expression.heatmapDensity
import org.maplibre.android.style.expressions.Expression.interpolate
import org.maplibre.android.style.expressions.Expression.linear
import org.maplibre.android.style.expressions.Expression.stop
import org.maplibre.android.style.expressions.Expression.toNumber
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory.fillColor
import org.maplibre.android.style.layers.PropertyFactory.fillOutlineColor
import org.maplibre.android.style.layers.PropertyFactory.heatmapColor
import org.maplibre.android.style.layers.PropertyFactory.heatmapIntensity
import org.maplibre.android.style.layers.PropertyFactory.heatmapOpacity
import org.maplibre.android.style.layers.PropertyFactory.heatmapRadius
import org.maplibre.android.style.layers.PropertyFactory.heatmapWeight
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconAnchor
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineOpacity
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import pl.velrenex.R
import pl.velrenex.data.repository.HeatmapCell
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility
import pl.velrenex.location.UserLocation

/**
 * Źródła i warstwy mapy MapLibre. `install` jest idempotentne, a settery
 * nadpisują pełny stan danego źródła.
 *
 * Kolejność instalacji = kolejność warstw (pierwsza = spód).
 */
object MapLayers {
    /**
     * Drops one leading `#` and lowercases, so "#1B5E3F" and "1b5e3f" both give "cg-point-1b5e3f";
     * the image registered in `install` and the `icon` property written in `setPoints` must match
     * exactly, or the symbol layer has no image for that feature.
     */
    private fun pointIconName(hex: String): String =
        "cg-point-${hex.removePrefix("#").lowercase()}"

    /**
     * Source and layer ids; `addLayerIfMissing` and `addSourceIfMissing` check these ids to decide
     * whether something is already in the style.
     */
    const val POINTS_SOURCE = "cg-points"
    const val POINTS_LAYER = "cg-points-layer"
    const val USER_SOURCE = "cg-user"
    const val USER_PIN_LAYER = "cg-user-pin"
    const val USER_PIN_ICON = "cg-user-pin-icon"
    const val NAVIGATION_SOURCE = "cg-navigation"
    const val NAVIGATION_LAYER = "cg-navigation-layer"
    const val COMPARTMENTS_SOURCE = "cg-compartments"
    const val COMPARTMENTS_FILL_LAYER = "cg-compartments-fill"
    const val COMPARTMENTS_LINE_LAYER = "cg-compartments-line"
    const val HEATMAP_SOURCE = "cg-heatmap"
    const val HEATMAP_LAYER = "cg-heatmap-layer"
    const val HEATMAP_LABEL_LAYER = "cg-heatmap-labels"

    const val SELECTION_SOURCE = "cg-selected-stand"
    const val SELECTION_FILL_LAYER = "cg-selected-stand-fill"
    const val SELECTION_LINE_LAYER = "cg-selected-stand-line"

    // Rozmiar ikony pinezki punktu w dp.
    private const val POINT_PIN_DP = 26f
    // Rozmiar pinezki pozycji użytkownika w dp.
    private const val USER_PIN_DP = 40f

    // Udział samego logo w `ic_launcher_foreground`; drawable jest skalowany tak,
    // by logo zajęło 58% średnicy pinezki w `userPinBitmap`.
    private const val LOGO_CONTENT_FRACTION = .47f
    /**
     * `COLOR_PUBLIC` fills the user pin disc, `COLOR_NAVIGATION` colours the navigation line and
     * `COLOR_COMPARTMENT` the compartment outline.
     */
    private val COLOR_PUBLIC = Color.parseColor("#1B5E3F")
    private val COLOR_NAVIGATION = Color.parseColor("#B3261E")
    private val COLOR_COMPARTMENT = Color.parseColor("#2E7D32")


    /** Dodaje ikony, źródła i warstwy, których w stylu jeszcze nie ma. */
    fun install(style: Style, context: Context) {
        // Wypełnienie i obrys sektorów, bez etykiet.
        addSourceIfMissing(style, COMPARTMENTS_SOURCE)
        // Added first so it stays at the bottom; "#592E7D32" is #AARRGGBB, and alpha 0x59 (89/255,
        // about 35%) keeps the basemap visible beneath it.
        addLayerIfMissing(style) {
            FillLayer(COMPARTMENTS_FILL_LAYER, COMPARTMENTS_SOURCE).withProperties(
                fillColor(Color.parseColor("#592E7D32")),
                fillOutlineColor(Color.parseColor("#1B5E3F")),
            )
        }
        addLayerIfMissing(style) {
            LineLayer(COMPARTMENTS_LINE_LAYER, COMPARTMENTS_SOURCE).withProperties(
                lineColor(COLOR_COMPARTMENT),
                lineWidth(2.2f),
                lineOpacity(0.9f),
            )
        }

        // Źródło mapy ciepła; jej warstwa dochodzi po zaznaczeniu, nad nim.
        addSourceIfMissing(style, HEATMAP_SOURCE)

        // Wybrany sektor: ciemniejsze wypełnienie i grubszy obrys.
        addSourceIfMissing(style, SELECTION_SOURCE)
        // Sits above the normal compartment layers so the chosen stand draws over its own regular
        // fill; alpha 0x99 (about 60%) makes it darker than the 35% base fill.
        addLayerIfMissing(style) {
            FillLayer(SELECTION_FILL_LAYER, SELECTION_SOURCE).withProperties(
                fillColor(Color.parseColor("#992E7D32")),
                fillOutlineColor(Color.parseColor("#0B3D1F")),
            )
        }
        addLayerIfMissing(style) {
            LineLayer(SELECTION_LINE_LAYER, SELECTION_SOURCE).withProperties(
                lineColor(Color.parseColor("#0B3D1F")),
                lineWidth(3.5f),
            )
        }

        // Weight is 0 at score 0 and rises linearly; from score 0.35 upward it equals the score.
        // Below that it is scaled by score/0.35, for example score 0.2 gives 0.2 × 0.2/0.35 ≈
        // 0.11, which fades weak cells. The colour ramp goes from transparent at density 0 through
        // green and amber to red at density 1.
        addLayerIfMissing(style) {
            HeatmapLayer(HEATMAP_LAYER, HEATMAP_SOURCE).withProperties(
                heatmapWeight(
                    interpolate(
                        linear(),
                        toNumber(get("score")),
                        stop(0f, 0f),
                        stop(0.35, toNumber(get("score"))),
                    ),
                ),
                heatmapIntensity(1.2f),
                heatmapColor(
                    interpolate(
                        linear(),
                        heatmapDensity(),
                        stop(0f, "rgba(0,0,0,0)"),
                        stop(0.2f, "rgba(46,125,50,0.35)"),
                        stop(0.45f, "rgba(255,193,7,0.60)"),
                        stop(0.7f, "rgba(230,74,25,0.80)"),
                        stop(1f, "rgba(179,38,30,0.95)"),
                    ),
                ),
                heatmapRadius(28f),
                heatmapOpacity(0.75f),
            )
        }

        // Pins and the navigation line last, above the translucent fills and the heatmap.
        addSourceIfMissing(style, POINTS_SOURCE)

        // Jedna ikona na kolor z palety; warstwa dobiera ją po właściwości `icon`.
        PointColors.PALETTE.forEach { (hex, _) ->
            val name = pointIconName(hex)
            // The `getImage` check keeps repeated installs from adding the bitmap again; each
            // palette colour gets one bitmap.
            if (style.getImage(name) == null) {
                style.addImage(name, pointPinBitmap(context, hex))
            }
        }
        // Grot pinezki jest w dolnym środku ikony, więc kotwica = dolny środek.
        addLayerIfMissing(style) {
            // Overlap and ignore-placement make every pin draw even when pins overlap each other
            // or other symbols, so none are dropped during label collision.
            SymbolLayer(POINTS_LAYER, POINTS_SOURCE).withProperties(
                iconImage(get("icon")),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconAllowOverlap(true),
                iconIgnorePlacement(true),
            )
        }

        // Pozycja użytkownika jako osobna pinezka z logo.
        addSourceIfMissing(style, USER_SOURCE)
        // The user pin has no anchor set, so it stays centred on the position, unlike the
        // bottom-anchored point pins.
        if (style.getImage(USER_PIN_ICON) == null) {
            style.addImage(USER_PIN_ICON, userPinBitmap(context))
        }
        addLayerIfMissing(style) {
            SymbolLayer(USER_PIN_LAYER, USER_SOURCE).withProperties(
                iconImage(USER_PIN_ICON),
                iconAllowOverlap(true),
                iconIgnorePlacement(true),
            )
        }

        // Added last, so the navigation line draws above every other layer.
        addSourceIfMissing(style, NAVIGATION_SOURCE)
        addLayerIfMissing(style) {
            LineLayer(NAVIGATION_LAYER, NAVIGATION_SOURCE).withProperties(
                lineColor(COLOR_NAVIGATION),
                lineWidth(4f),
            )
        }

        // Logs whether each listed layer and source is present after installation.
        Log.d(
            "MapLayers",
            "instalacja: warstwy=[" + listOf(
                POINTS_LAYER,
                COMPARTMENTS_FILL_LAYER,
                COMPARTMENTS_LINE_LAYER,
                SELECTION_FILL_LAYER,
                HEATMAP_LAYER,
            ).joinToString(",") { "$it=${style.getLayer(it) != null}" } +
                    "], zrodla=[" + listOf(
                POINTS_SOURCE,
                COMPARTMENTS_SOURCE,
                SELECTION_SOURCE,
                HEATMAP_SOURCE,
            ).joinToString(",") { "$it=${style.getSource(it) != null}" } +
                    "]",
        )
    }

    /**
     * Ikona pinezki: koło z grotem w dół, biały obrys i biała kropka w środku.
     * Nieprawidłowy kolor daje czerwoną pinezkę.
     */
    private fun pointPinBitmap(context: Context, hex: String): Bitmap {
        // The icon is a square of 26 dp; at density 2 that is 52 px, so hr ≈ 17.7, cy = 20.8 and
        // the tip is at y = 50.
        val sizePx = (POINT_PIN_DP * context.resources.displayMetrics.density).roundToInt()
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val cx = sizePx / 2f
        val hr = sizePx * .34f
        val cy = sizePx * .40f
        val tipY = sizePx - 2f
        // Starts at the tip and goes to the circle point at 135° (lower left, since y grows
        // downward). It then arcs 270° clockwise to 45° (lower right) and closes back to the tip,
        // which forms a teardrop.
        val pin = Path().apply {
            moveTo(cx, tipY)
            lineTo(cx - hr * .7071f, cy + hr * .7071f)
            arcTo(RectF(cx - hr, cy - hr, cx + hr, cy + hr), 135f, 270f, false)
            close()
        }

        // The outline is stroked before the fill is drawn over it, so only the outer half of the
        // stroke stays visible, about 1.8 px at 52 px. Reversing the order would let the white
        // stroke cover the edge of the fill.
        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = sizePx * .07f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        canvas.drawPath(pin, outline)

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // `Color.parseColor` throws on text it cannot parse, and this catches that case and
            // uses red.
            color = runCatching { Color.parseColor(hex) }.getOrDefault(Color.RED)
        }
        canvas.drawPath(pin, fill)

        // White dot at the circle centre, with a radius of 30% of the head radius.
        canvas.drawCircle(cx, cy, hr * .30f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
        return bitmap
    }

    /**
     * Draws a white disc, then a `COLOR_PUBLIC` disc inset by `stroke`, which leaves a white ring,
     * and finally the launcher foreground logo on top.
     */
    private fun userPinBitmap(context: Context): Bitmap {
        val sizePx = (USER_PIN_DP * context.resources.displayMetrics.density).roundToInt()
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val center = sizePx / 2f
        val stroke = sizePx * .07f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawCircle(center, center, center - 1f, paint)
        paint.color = COLOR_PUBLIC
        canvas.drawCircle(center, center, center - stroke, paint)
        // `mutate` makes the `setBounds` below change only this drawable instance. If the drawable
        // cannot be loaded, the pin is returned without a logo.
        val logo = ContextCompat.getDrawable(context, R.drawable.ic_launcher_foreground)
            ?.mutate() ?: return bmp
        // The drawable is sized larger than the bitmap so that its inner logo (47% of the
        // drawable) covers 58% of the diameter. For an 80 px pin, logoSize = round(80 × 0.58 /
        // 0.47) = 99, and offset = (80 − 99) / 2 = −9 after integer division. Bounds run from −9
        // to 90, and the canvas clips whatever falls outside.
        val logoSize = (sizePx * .58f / LOGO_CONTENT_FRACTION).roundToInt()
        val offset = (sizePx - logoSize) / 2
        logo.setBounds(offset, offset, offset + logoSize, offset + logoSize)
        logo.draw(canvas)
        return bmp
    }

    /** Podświetla wybrany sektor z GeoJSON-a; `null` lub pusty tekst czyści podświetlenie. */
    fun setSelectedStand(style: Style, featureJson: String?) {
        Log.d("MapLayers", if (featureJson == null) "podswietlenie usuniete" else "podswietlony sektor: ${featureJson.length} bajtów")
        // Blank or null text clears the source with the shared empty collection; any other text
        // goes to MapLibre unparsed as the whole new content of the source.
        if (featureJson.isNullOrBlank()) {
            geoJsonSource(style, SELECTION_SOURCE)?.setGeoJson(EMPTY_COLLECTION)
        } else {
            geoJsonSource(style, SELECTION_SOURCE)?.setGeoJson(featureJson)
        }
    }

    /** Pełny stan punktów; ikona dobierana po znormalizowanym kolorze punktu. */
    fun setPoints(style: Style, points: List<MushroomPoint>) {
        // Each point becomes one Point feature with longitude first, as GeoJSON requires. Its
        // `private` flag is a boolean property, and `icon` holds the image name the symbol layer
        // reads.
        val features = points.map { p ->
            Feature.fromGeometry(
                Point.fromLngLat(p.position.longitude, p.position.latitude),
                JsonObject().apply {
                    addProperty("id", p.id)
                    addProperty("name", p.name)
                    addProperty("private", p.visibility == PointVisibility.PRIVATE)
                    addProperty("icon", pointIconName(PointColors.normalize(p.color)))
                },
            )
        }
        // Replaces the whole source, so an empty list removes every pin.
        geoJsonSource(style, POINTS_SOURCE)?.setGeoJson(FeatureCollection.fromFeatures(features))
    }

    /** `null` czyści pinezkę pozycji. */
    fun setUserLocation(style: Style, location: UserLocation?) {
        // A null location gives an empty list, so the source is set to an empty collection and the
        // pin disappears.
        val features = location?.let {
            listOf(Feature.fromGeometry(Point.fromLngLat(it.position.longitude, it.position.latitude)))
        }.orEmpty()
        geoJsonSource(style, USER_SOURCE)?.setGeoJson(FeatureCollection.fromFeatures(features))
    }

    fun setNavigationLine(style: Style, from: GeoPoint?, to: GeoPoint?) {
        // The line is drawn only when both endpoints are known. It is a single straight two-point
        // segment from `from` to `to`; if either end is null, the line is cleared.
        val features = if (from != null && to != null) listOf(
            Feature.fromGeometry(
                LineString.fromLngLats(
                    listOf(
                        Point.fromLngLat(from.longitude, from.latitude),
                        Point.fromLngLat(to.longitude, to.latitude),
                    ),
                ),
            ),
        ) else emptyList()
        geoJsonSource(style, NAVIGATION_SOURCE)?.setGeoJson(FeatureCollection.fromFeatures(features))
    }

    /** Ustawia GeoJSON sektorów; `null` lub pusty tekst czyści warstwę. */
    fun setCompartmentCollection(
        style: Style,
        featureCollectionJson: String?,
    ) {
        // Logs the length and the first 240 characters of the incoming JSON.
        Log.d("MapLayers", "setCompartmentCollection: warstwa=${featureCollectionJson?.length ?: 0} bajtów, początek=${featureCollectionJson?.take(240) ?: "-"}")
        if (featureCollectionJson.isNullOrBlank()) {
            geoJsonSource(style, COMPARTMENTS_SOURCE)?.setGeoJson(EMPTY_COLLECTION)
            return
        }
        // Unlike the clearing branch above, which skips quietly when the source is missing, this
        // branch logs a warning before it returns.
        val source = geoJsonSource(style, COMPARTMENTS_SOURCE) ?: run {
            Log.w("MapLayers", "brak zrodla $COMPARTMENTS_SOURCE w stylu")
            return
        }
        // Odrzucona przez MapLibre geometria jest tylko logowana.
        runCatching { source.setGeoJson(featureCollectionJson) }
            .onFailure { error ->
                Log.e(
                    "MapLayers",
                    "MapLibre odrzucil geometrie: ${error::class.java.simpleName}: " +
                        "${error.message} (poczatek: ${featureCollectionJson.take(300)})",
                )
            }
            .onSuccess {
                // Logs the byte count after MapLibre has accepted the new geometry.
                Log.d(
                    "MapLayers",
                    "geometria przyjeta: ${featureCollectionJson.length} bajtów",
                )
            }
    }

    /**
     * Replaces the heatmap source with one Point feature per cell; an empty list clears it.
     */
    fun setHeatmap(style: Style, cells: List<HeatmapCell>) {
        if (cells.isEmpty()) {
            geoJsonSource(style, HEATMAP_SOURCE)?.setGeoJson(EMPTY_COLLECTION)
            return
        }
        // FeatureCollection składany ręcznie: właściwości komórki i punkt jej pozycji.
        val json = buildString {
            // The JSON is built by hand. Properties come from `JsonObject.toString`, so string
            // values are escaped, and coordinates are written longitude first from the doubles'
            // default text form.
            append("""{"type":"FeatureCollection","features":[""")
            cells.joinTo(this, separator = ",") { c ->
                val props = JsonObject().apply {
                    addProperty("stand_id", c.standId)
                    addProperty("score", c.score)
                    // `toInt` truncates, so a score of 0.875 gives 87 rather than 88.
                    addProperty("percent", (c.score * 100).toInt())
                    addProperty("top_species_id", c.topSpeciesId)
                    addProperty("habitat_label", c.habitatLabel)
                }
                """{"type":"Feature","properties":$props,"geometry":{"type":"Point","coordinates":[${c.position.longitude},${c.position.latitude}]}}"""
            }
            append("]}")
        }
        geoJsonSource(style, HEATMAP_SOURCE)?.setGeoJson(json)
    }

    /**
     * The factory runs every time, even when the layer exists, because the id to check comes from
     * the built layer. `addLayer` puts each new layer on top, so the call order in `install` sets
     * the stacking order.
     */
    private inline fun addLayerIfMissing(style: Style, factory: () -> Layer) {
        val layer = factory()
        if (style.getLayerAs<Layer>(layer.id) == null) style.addLayer(layer)
    }

    private fun addSourceIfMissing(style: Style, id: String) {
        // New sources start with an empty feature collection, so their layers draw nothing until a
        // setter fills them.
        if (style.getSourceAs<GeoJsonSource>(id) == null) {
            style.addSource(GeoJsonSource(id, FeatureCollection.fromFeatures(emptyList())))
        }
    }

    /** Źródło GeoJSON o danym id albo `null`, gdy go brak lub styl rzuci wyjątkiem. */
    private fun geoJsonSource(style: Style, id: String): GeoJsonSource? =
        runCatching { style.getSourceAs<GeoJsonSource>(id) }.getOrNull()

    /**
     * One shared empty collection, used by the clearing branches of `setSelectedStand`,
     * `setCompartmentCollection` and `setHeatmap`.
     */
    private val EMPTY_COLLECTION: FeatureCollection = FeatureCollection.fromFeatures(emptyList())
}
