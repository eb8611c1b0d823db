/*
 * Holds the region used by alert checks: set overwrites coordinates and label, and lastRegion
 * reads them back with the label as the region key.
 */
package pl.velrenex.alerts

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import pl.velrenex.domain.model.GeoPoint

/** Last user-chosen region used for foreground + background alert checks. */
@Singleton
class RegionStore @Inject constructor(@ApplicationContext context: Context) {
  private val prefs = context.getSharedPreferences("region", Context.MODE_PRIVATE)

  fun lastRegion(): StoredRegion? {
    // Coordinates are kept as strings; a missing or unparsable one returns null, and AlertsWorker
    // then skips its check.
    val lat = prefs.getString(KEY_LAT, null)?.toDoubleOrNull() ?: return null
    val lon = prefs.getString(KEY_LON, null)?.toDoubleOrNull() ?: return null
    val label = prefs.getString(KEY_LABEL, "Twój rejon") ?: "Twój rejon"
    return StoredRegion(lat, lon, label)
  }

  fun set(position: GeoPoint, label: String) {
    // One edit holds all three keys, so the region is replaced as a unit.
    prefs.edit()
      .putString(KEY_LAT, position.latitude.toString())
      .putString(KEY_LON, position.longitude.toString())
      .putString(KEY_LABEL, label)
      .apply()
  }

  private companion object {
    const val KEY_LAT = "lat"
    const val KEY_LON = "lon"
    const val KEY_LABEL = "label"
  }
}
