// Stand-in for MapLibre's native renderer: the camera, target and zoom only.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

data class CameraPosition(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0

        fun target(target: LatLng?) = apply { this.target = target }

        fun zoom(zoom: Double) = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}
