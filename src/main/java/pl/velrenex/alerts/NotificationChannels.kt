/*
 * Registers the alert and track channels with names and descriptions from string resources; ensure
 * has to run before posting to either id, since from Android 8 a notification on an unregistered
 * channel is not shown.
 */
package pl.velrenex.alerts

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import pl.velrenex.R

/**
 * Notification channels: fungal-condition alerts at default importance, the recording track at
 * low importance.
 */
object NotificationChannels {
  const val CONDITIONS = "velrenex.conditions"
  const val TRACK = "velrenex.track"

  /**
   * Repeat calls only refresh names and descriptions of existing channels, so resource text
   * changes show up.
   */
  fun ensure(context: Context) {
    val nm = NotificationManagerCompat.from(context)
    nm.createNotificationChannel(
      NotificationChannelCompat.Builder(CONDITIONS, NotificationManagerCompat.IMPORTANCE_DEFAULT)
        .setName(context.getString(R.string.channel_conditions_name))
        .setDescription(context.getString(R.string.channel_conditions_description))
        .build(),
    )
    nm.createNotificationChannel(
      NotificationChannelCompat.Builder(TRACK, NotificationManagerCompat.IMPORTANCE_LOW)
        .setName(context.getString(R.string.channel_track_name))
        .setDescription(context.getString(R.string.channel_track_description))
        .build(),
    )
  }
}
