package pl.velrenex.alerts

import android.Manifest
import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import pl.velrenex.R
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.data.remote.FungusAlertDto

/**
 * Posts local fungal-alert notifications for a region (at most three), but only when the alerts
 * fingerprint changed since the last shown alert.
 *
 * The copy is descriptive only and always ends with the advisory disclaimer.
 */
@Singleton
class AlertsNotifier
@Inject
constructor(
  @ApplicationContext private val context: Context,
  private val api: VelrenexApi,
  private val stateStore: AlertStateStore,
) {

  fun notificationPermissionGranted(): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
      PackageManager.PERMISSION_GRANTED

  /** Fetches alerts for [latitude]/[longitude] and posts new ones. Returns how many alerts it tried
   * to post. No-op (returns 0) without POST_NOTIFICATIONS, on network error, or if no new alert. */
  suspend fun checkAndNotify(latitude: Double, longitude: Double, regionKey: String): Int {
    // Checked before the network call, so nothing is fetched when notifications cannot be shown.
    if (!notificationPermissionGranted()) return 0
    val response = runCatching { api.alerts(latitude, longitude) }.getOrNull() ?: return 0
    if (response.alerts.isEmpty()) {
      // An empty result is still recorded, with a blank fingerprint stored as "none", so the next
      // non-empty set is compared against it.
      stateStore.markShown(response.fingerprint.ifEmpty { "none" }, regionKey)
      return 0
    }
    // Only compared once there are alerts; an unchanged fingerprint means this set was already
    // shown.
    if (stateStore.lastFingerprint() == response.fingerprint) return 0

    // Counts attempts, not successes; ids 4200–4202 are reused, so a new set replaces the previous
    // notifications.
    val shown = response.alerts.take(3).mapIndexed { index, alert -> post(index, alert) }.size
    stateStore.markShown(response.fingerprint, regionKey)
    return shown
  }

  private fun post(index: Int, alert: FungusAlertDto): Boolean {
    val title = context.getString(R.string.alert_title, alert.namePl)
    val body =
      buildString {
        append(context.getString(R.string.alert_best_day, alert.bestDate))
        append(" — ").append(alert.reason)
        if (alert.why.isNotBlank()) append("\n").append(alert.why)
        // Falls back to the bundled disclaimer, so the body always ends with one even when the
        // server sends a blank one.
        append("\n").append(alert.disclaimer.ifBlank { context.getString(R.string.safety_prediction_disclaimer) })
      }
    val notification =
      NotificationCompat.Builder(context, NotificationChannels.CONDITIONS)
        .setSmallIcon(R.drawable.ic_mushroom)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(true)
        .build()
    // notify can throw if permission is revoked after the check; that yields false instead of
    // crashing.
    return runCatching {
        NotificationManagerCompat.from(context).notify(NOTIFICATION_BASE + index, notification)
      }
      .isSuccess
  }

  private companion object {
    /** Notification id of the first alert; later alerts follow it. */
    const val NOTIFICATION_BASE = 4200
  }
}
