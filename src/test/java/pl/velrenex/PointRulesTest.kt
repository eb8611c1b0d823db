/*
 * Checks repository and model rules outside the UI, using a Robolectric context, an in-memory Room
 * database and a Retrofit client built through the app's network module, so requests pass through
 * the same auth interceptor and token store as in the app. The sync test needs a signed-in token,
 * and the After hook clears it so it does not carry into the next test. The other checks cover the
 * uploader on unusable files and the fallbacks of colour and visibility parsing.
 */
package pl.velrenex

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.velrenex.data.local.VelrenexDatabase
import pl.velrenex.data.remote.AuthInterceptor
import pl.velrenex.data.remote.AuthTokenStore
import pl.velrenex.data.remote.CredentialsDto
import pl.velrenex.data.repository.OfflineFirstPointRepository
import pl.velrenex.data.repository.PhotoUploader
import pl.velrenex.di.NetworkModule
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility
import stub.backend.BackendServer

/** The rules that points and their sync rest on. */
@RunWith(RobolectricTestRunner::class)
class PointRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val tokens = AuthTokenStore(context)
    private val api = NetworkModule.provideApi(
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(AuthInterceptor(tokens)), NetworkModule.provideJson()),
    )
    /**
     * allowMainThreadQueries keeps Room's main-thread check from rejecting DAO calls made straight
     * from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, VelrenexDatabase::class.java).allowMainThreadQueries().build()
    private val uploader = PhotoUploader(api, context)

    private fun point(id: String, at: GeoPoint) =
        MushroomPoint(id, at, id, null, 1, null, null, 0, PointVisibility.PRIVATE, synced = false)

    @After
    fun signOut() = runBlocking { tokens.clear() }

    @Test
    fun syncKeepsRefusedPointsPendingAndFailsOnlyWhenNoneGoOut() = runBlocking {
        BackendServer.start()
        // A random address gives a fresh account on every run, and its token is saved in the store
        // that the interceptor was built with, so the sync calls go out as that user.
        tokens.save(api.register(CredentialsDto("${UUID.randomUUID()}@las.pl", "sekret12")).body()!!.token)
        val repository = OfflineFirstPointRepository(db.pointDao(), api, uploader)
        repository.saveAll(listOf(point("warszawa", GeoPoint(52.2, 21.0)), point("berlin", GeoPoint(52.5, 13.4))))

        // Of the two saved points the server takes one and refuses the other: sync reports one
        // sent, and only the refused point, berlin, stays pending.
        assertEquals(1, repository.sync().getOrThrow())
        assertEquals(listOf("berlin"), db.pointDao().observePending().map { it.id })
        // A second sync that sends nothing counts as a failure, yet the refused point is still
        // kept pending rather than dropped.
        assertTrue(repository.sync().isFailure)
        assertEquals(1, db.pointDao().observePending().size)
    }

    @Test
    fun uploaderSkipsMissingAndEmptyFiles() = runBlocking {
        // An empty file and a path that does not exist both make upload return null.
        val empty = File(context.filesDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        assertNull(uploader.upload(empty.path))
        assertNull(uploader.upload(File(context.filesDir, "none.jpg").path))
    }

    @Test
    fun colorsAndVisibilityFallBackToDefaults() {
        // "#1e88e5" is kept as given, while "#123456" and null fall back to DEFAULT; for
        // visibility, an unmatched value such as "Public" falls back to PRIVATE.
        assertEquals("#1e88e5", PointColors.normalize("#1e88e5"))
        assertEquals(PointColors.DEFAULT, PointColors.normalize("#123456"))
        assertEquals(PointColors.DEFAULT, PointColors.normalize(null))
        assertEquals(PointVisibility.FRIENDS, PointVisibility.fromWire("friends"))
        assertEquals(PointVisibility.PRIVATE, PointVisibility.fromWire("Public"))
    }
}
