/*
 * Background check that reads the last stored region and passes its coordinates and key to
 * AlertsNotifier, which fetches alerts and posts only new ones.
 */
package pl.velrenex.alerts

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** Background check for fungal-condition alerts in the last stored region. */
@HiltWorker
class AlertsWorker
@AssistedInject
constructor(
  @Assisted context: Context,
  @Assisted parameters: WorkerParameters,
  private val notifier: AlertsNotifier,
  private val regionStore: RegionStore,
) : CoroutineWorker(context, parameters) {

  override suspend fun doWork(): ListenableWorker.Result {
    // A missing or unparsable region ends the run as success, so no retry is scheduled.
    val region = regionStore.lastRegion() ?: return ListenableWorker.Result.success()
    notifier.checkAndNotify(region.latitude, region.longitude, region.key)
    // Succeeds whatever count is returned.
    return ListenableWorker.Result.success()
  }

  companion object {
    const val UNIQUE_NAME = "velrenex-alerts"
  }
}
