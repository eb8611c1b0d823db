package pl.velrenex.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Planuje okresowy [SyncWorker] jako unikalne zadanie (KEEP), więc ponowne
 * wywołanie nie zastępuje już zaplanowanej synchronizacji. Nieudane próby są
 * ponawiane z wykładniczym opóźnieniem.
 */
object SyncScheduler {

    /**
     * With KEEP, a new intervalMinutes is ignored while the work stays enqueued. Retries wait 5,
     * 10, 20 minutes and so on.
     */
    fun schedule(context: Context, intervalMinutes: Long = 60) {
        val request = PeriodicWorkRequestBuilder<SyncWorker>(intervalMinutes, TimeUnit.MINUTES)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SyncWorker.UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }
}
