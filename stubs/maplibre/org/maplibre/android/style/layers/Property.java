// Stand-in for MapLibre's native renderer: the property constant that the app uses.
package org.maplibre.android.style.layers;

public final class Property {
    public static final String ICON_ANCHOR_BOTTOM = "bottom";

    private Property() {
    }
}
