/*
 * Tests the update flow's failure path and the version comparison against the stub backend. For
 * the whole class, the published update points at a missing file: this is set before any test runs
 * and restored afterwards, so other test classes see the original entry. The UI test covers the
 * 404 error, a retry and the dismissal, while the second test calls the updater directly.
 */
package pl.velrenex

import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import pl.velrenex.data.remote.AppVersionDto
import pl.velrenex.data.remote.AuthInterceptor
import pl.velrenex.data.remote.AuthTokenStore
import pl.velrenex.di.NetworkModule
import pl.velrenex.update.AppUpdater
import stub.backend.BackendServer

/** Job 15's failure path: the published file is missing; equal and older builds are no update. */
class UpdateFailsTest : AppTest() {
    @Test
    fun aFailedDownloadShowsItsErrorAndCanBeRetriedOrDismissed() {
        waitForText("Nie udało się pobrać aktualizacji (404)")
        click("Spróbuj ponownie")
        // Either state shows that the retry really started, so the next wait cannot pass on the
        // first error still being on screen.
        waitFor("retried") { state.updateDownloading || state.updateError != null }
        waitForText("Nie udało się pobrać aktualizacji (404)")
        // Index 1 picks the second "Zamknij" match.
        click("Zamknij", 1)
        assertNull(state.updateInfo)
    }

    @Test
    fun onlyANewerBuildIsAnUpdate() = runBlocking {
        val json = NetworkModule.provideJson()
        val client = NetworkModule.provideOkHttpClient(AuthInterceptor(AuthTokenStore(app)))
        val updater = AppUpdater(app, NetworkModule.provideApi(NetworkModule.provideRetrofit(client, json)), client)
        // A published build with the same version code is no update, while one code higher is
        // returned along with its name.
        BackendServer.published = AppVersionDto(BuildConfig.VERSION_CODE, "0.2.1", "/files/velrenex-0.2.1.apk")
        assertNull(updater.check())
        BackendServer.published = AppVersionDto(BuildConfig.VERSION_CODE + 1, "0.2.2", "/files/velrenex-0.2.2.apk")
        assertEquals("0.2.2", updater.check()!!.versionName)
    }

    companion object {
        /**
         * Holds the backend's original entry between the two class hooks.
         */
        private lateinit var published: AppVersionDto

        @JvmStatic
        @BeforeClass
        fun missingFile() {
            published = BackendServer.published
            BackendServer.published = published.copy(apkUrl = "/files/missing.apk")
        }

        @JvmStatic
        @AfterClass
        fun restore() {
            BackendServer.published = published
        }
    }
}
