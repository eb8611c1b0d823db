/*
 * Runs track recording as a foreground location service whose notification follows the
 * repository's session. A plain start intent enters the foreground, starts recording, then reposts
 * the notification on each session change. An intent with the stop action, which the
 * notification's own button sends, stops recording in a coroutine and then stops the service.
 * Coroutines run on the main dispatcher in one scope, which onDestroy cancels.
 */
package pl.velrenex.track

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import pl.velrenex.R
import pl.velrenex.alerts.NotificationChannels

/**
 * Nagrywanie śladu w tle: usługa pierwszoplanowa z powiadomieniem, które pokazuje postęp
 * i ma akcję zatrzymania.
 */
@AndroidEntryPoint(Service::class)
class TrackRecorderService : Hilt_TrackRecorderService() {

    @Inject
    lateinit var trackRepository: TrackRepository

    /**
     * SupervisorJob keeps one failed child from cancelling the others in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop path returns before startForeground, and stopSelf runs only after stopRecording
        // has finished.
        if (intent?.action == ACTION_STOP) {
            scope.launch {
                trackRepository.stopRecording()
                stopSelf()
            }
            return START_NOT_STICKY
        }
        // startForeground comes before the recording attempt, so the service is in the foreground
        // promptly after startForegroundService, even when recording then fails.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification(trackRepository.session.value),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
        )
        // A false from startRecording ends the service at once, and START_NOT_STICKY keeps it from
        // being restarted.
        if (!trackRepository.startRecording()) {
            stopSelf()
            return START_NOT_STICKY
        }
        scope.launch {
            // Collection lasts until the scope is cancelled; runCatching swallows a failed notify
            // so collection goes on.
            trackRepository.session.collect { session ->
                runCatching { NotificationManagerCompat.from(this@TrackRecorderService).notify(NOTIFICATION_ID, notification(session)) }
            }
        }
        // A restart after the system kills the service arrives with a null intent, which is not
        // the stop action and so takes this start path again.
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(session: TrackSession): Notification {
        // Request code 0 with the same intent gives the same PendingIntent on every rebuild.
        val stop = PendingIntent.getService(
            this,
            0,
            Intent(this, TrackRecorderService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = NotificationCompat.Builder(this, NotificationChannels.TRACK)
            .setSmallIcon(R.drawable.ic_mushroom)
            .setContentTitle(getString(R.string.track_notification_title))
            .setOngoing(true)
            .addAction(0, getString(R.string.track_stop_action), stop)
        // Until the first kept fix there is nothing to count.
        return if (session.points == 0) {
            builder.setContentText(getString(R.string.track_notification_idle))
                .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.track_notification_idle_hint)))
                .build()
        } else {
            // Distance is rounded to whole meters for the format, e.g. 1234.6 gives 1235.
            builder.setContentText(
                getString(R.string.track_notification_content, session.points, session.distanceMeters.roundToInt()),
            ).build()
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 4100
        private const val ACTION_STOP = "pl.velrenex.track.STOP"

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TrackRecorderService::class.java))
        }

        /**
         * Stops the service directly; unlike the notification's stop action, this does not call
         * stopRecording here.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, TrackRecorderService::class.java))
        }
    }
}
