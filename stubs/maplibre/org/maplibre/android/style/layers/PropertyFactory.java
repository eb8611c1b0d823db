// Stand-in for MapLibre's native renderer: named layer properties, as the style spec names them.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    /**
     * Colours stay Integer here; MapLibre's fillColor, fillOutlineColor and lineColor turn the int
     * into an rgba string and return PropertyValue<String>, and its factories build paint or
     * layout property subclasses instead.
     */
    public static PropertyValue<Integer> fillColor(int value) { return new PropertyValue<>("fill-color", value); }
    public static PropertyValue<Integer> fillOutlineColor(int value) { return new PropertyValue<>("fill-outline-color", value); }
    public static PropertyValue<Expression> heatmapColor(Expression value) { return new PropertyValue<>("heatmap-color", value); }
    public static PropertyValue<Float> heatmapIntensity(Float value) { return new PropertyValue<>("heatmap-intensity", value); }
    public static PropertyValue<Float> heatmapOpacity(Float value) { return new PropertyValue<>("heatmap-opacity", value); }
    public static PropertyValue<Float> heatmapRadius(Float value) { return new PropertyValue<>("heatmap-radius", value); }
    public static PropertyValue<Expression> heatmapWeight(Expression value) { return new PropertyValue<>("heatmap-weight", value); }
    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) { return new PropertyValue<>("icon-allow-overlap", value); }
    public static PropertyValue<String> iconAnchor(String value) { return new PropertyValue<>("icon-anchor", value); }
    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) { return new PropertyValue<>("icon-ignore-placement", value); }
    public static PropertyValue<Expression> iconImage(Expression value) { return new PropertyValue<>("icon-image", value); }
    public static PropertyValue<String> iconImage(String value) { return new PropertyValue<>("icon-image", value); }
    public static PropertyValue<Integer> lineColor(int value) { return new PropertyValue<>("line-color", value); }
    public static PropertyValue<Float> lineOpacity(Float value) { return new PropertyValue<>("line-opacity", value); }
    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }
}
