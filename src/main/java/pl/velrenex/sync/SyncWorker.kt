package pl.velrenex.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import pl.velrenex.data.repository.PointRepository
import pl.velrenex.data.repository.SpeciesRepository

/**
 * Okresowa synchronizacja w tle: synchronizuje punkty, a następnie odświeża
 * słownik gatunków. Przy błędzie zleca ponowienie, najwyżej do trzeciej próby.
 * Nie wymaga otwarcia aplikacji.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted parameters: WorkerParameters,
    private val pointRepository: PointRepository,
    private val speciesRepository: SpeciesRepository,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val pointsResult = pointRepository.sync()
        // Runs even when the point sync failed; both results are checked together.
        val speciesResult = speciesRepository.refresh()
        val anyFailure = pointsResult.isFailure || speciesResult.isFailure
        // runAttemptCount starts at 0, so runs 0–2 retry, and the fourth run reports success
        // despite failure.
        return if (anyFailure && runAttemptCount < 3) Result.retry() else Result.success()
    }

    companion object {
        const val UNIQUE_NAME = "velrenex-sync"
    }
}
