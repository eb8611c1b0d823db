/*
 * Drives the login screen through the composed UI and checks each outcome both on screen and in
 * BackendServer's accounts and tokens. The submit helper opens the form, picks the register or
 * login mode, types the shared random e-mail and a password, then submits. Tests then wait on
 * state.session rather than on timing. A session removes the "Zaloguj się" entry from the map, and
 * logging out through "Wyloguj" brings it back.
 */
package pl.velrenex

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import stub.backend.BackendServer

/** Jobs 2 and 3: register, log in, log out through AuthScreen against the backend stand-in. */
class AuthTest : AppTest() {
    /**
     * Random per test instance, so a registration here never meets an address already held in
     * BackendServer.accounts.
     */
    private val email = "${UUID.randomUUID()}@las.pl"

    private fun submit(mode: String, password: String, name: String? = null) {
        click("Zaloguj się")
        // mode is clicked twice: here to choose the form, and below with index 1, after settle,
        // once the typed values are in place.
        click(mode)
        compose.onNodeWithText("E-mail").performTextInput(email)
        compose.onNodeWithText("Hasło").performTextInput(password)
        // Only the first registration passes a name, which BackendServer stores as the account's
        // displayName; the repeat registration at the same address goes without one.
        name?.let { compose.onNodeWithText("Nazwa").performTextInput(it) }
        settle()
        click(mode, 1)
    }

    @Test
    fun registersThenRefusesTheSameEmail() {
        submit("Załóż konto", "sekret12", "Ala")
        waitFor("session") { state.session != null }
        waitFor("map without guest button") { compose.onAllNodesWithText("Zaloguj się").fetchSemanticsNodes().isEmpty() }
        assertEquals("Ala", BackendServer.accounts[email]!!.user.displayName)

        click("Wyloguj")
        waitFor("logged out") { state.session == null }
        // Same address with a new password: the refusal depends on the address alone.
        submit("Załóż konto", "inne-haslo")
        waitForText("Konto z tym adresem już istnieje")
    }

    @Test
    fun logsInWithTheRightPasswordOnlyAndLogsOut() {
        submit("Załóż konto", "sekret12")
        waitFor("session") { state.session != null }
        click("Wyloguj")
        waitForText("Zaloguj się")

        submit("Zaloguj się", "zle-haslo")
        waitForText("Nieprawidłowy e-mail lub hasło")
        // The form stays open after the failed login, so only the password is retyped and sent,
        // without calling submit again.
        compose.onNodeWithText("Hasło").performTextClearance()
        compose.onNodeWithText("Hasło").performTextInput("sekret12")
        settle()
        click("Zaloguj się", 1)
        waitFor("session") { state.session?.user?.email == email }
        // The token the app holds must be one that BackendServer issued.
        assertNotNull(BackendServer.tokens[state.session!!.token])

        click("Wyloguj")
        waitForText("Zaloguj się")
        assertNull(state.session)
    }

    @Test
    fun backLeavesTheAuthScreenAndTheGuestPromptCanBeDismissed() {
        click("Zaloguj się")
        // Closing the form leads to the guest prompt, and that prompt's own "Zamknij" sets
        // authSkipped.
        click("Zamknij")
        waitForText("Zaloguj się, żeby zapisywać punkty na serwerze.")
        click("Zamknij")
        waitFor("guest map without login") { compose.onAllNodesWithText("Zaloguj się").fetchSemanticsNodes().isEmpty() }
        assertEquals(true, state.authSkipped)
    }
}
