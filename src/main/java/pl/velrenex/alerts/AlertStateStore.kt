/*
 * Persists the alert fingerprint last handled, plus its region key, in private preferences so
 * AlertsNotifier can skip an unchanged alert set on the next check.
 */
package pl.velrenex.alerts

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Last-seen alerts fingerprint, for de-duplicating local notifications. */
@Singleton
class AlertStateStore @Inject constructor(@ApplicationContext context: Context) {
  private val prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE)

  /**
   * Null until markShown first runs, so the first fetched fingerprint never matches.
   */
  fun lastFingerprint(): String? = prefs.getString(KEY_FINGERPRINT, null)

  fun markShown(fingerprint: String, regionKey: String) {
    prefs.edit()
      .putString(KEY_FINGERPRINT, fingerprint)
      .putString(KEY_REGION, regionKey)
      .apply()
  }

  private companion object {
    const val KEY_FINGERPRINT = "last_fingerprint"
    const val KEY_REGION = "region"
  }
}
