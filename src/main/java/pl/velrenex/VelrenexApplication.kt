/*
 * Prepares notification channels and background work at process start. It also gives WorkManager a
 * configuration whose worker factory comes from Hilt, so workers can receive injected
 * dependencies.
 */
package pl.velrenex

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import pl.velrenex.alerts.AlertsWorker
import pl.velrenex.alerts.NotificationChannels
import pl.velrenex.sync.SyncScheduler

/** Start aplikacji: kanały powiadomień oraz okresowa synchronizacja i alerty w tle. */
@HiltAndroidApp(Application::class)
class VelrenexApplication : Hilt_VelrenexApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Channels are created before any background work is scheduled.
        NotificationChannels.ensure(this)
        SyncScheduler.schedule(this)
        // KEEP leaves an existing job under this unique name untouched, so an app start does not
        // reset the six-hour period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            AlertsWorker.UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AlertsWorker>(6, TimeUnit.HOURS).build(),
        )
    }
}
