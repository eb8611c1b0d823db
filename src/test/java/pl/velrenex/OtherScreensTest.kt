/*
 * Composes dialogs that the main screen does not open, one at a time, straight into the test
 * activity, and checks that each passes the user's choices to the lambdas it is given. It waits
 * for the species catalog first because the basket dialog lists those species. Each show call
 * replaces the activity's whole content, so finders only ever see the dialog just composed.
 */
package pl.velrenex

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.velrenex.data.remote.AuthUserDto
import pl.velrenex.domain.model.AppLocale
import pl.velrenex.ui.map.BasketDraft
import pl.velrenex.ui.map.BasketDraftDialog
import pl.velrenex.ui.map.LanguageDialog
import pl.velrenex.ui.map.ProDialog
import pl.velrenex.ui.map.ProfileDialog

/** The other versions' screens, which nothing here opens, each composed on its own as a caller would. */
class OtherScreensTest : AppTest() {
    private fun show(content: @Composable () -> Unit) {
        compose.activityRule.scenario.onActivity { it.setContent(content = content) }
        settle()
    }

    @Test
    fun eachDialogHandsWhatTheUserDoesToItsCaller() {
        waitFor("catalog") { state.species.isNotEmpty() }
        val species = state.species

        var locale: AppLocale? = null
        show { LanguageDialog(AppLocale.SYSTEM, onSelect = { locale = it }, onDismiss = {}) }
        waitForText("Język aplikacji")
        click("English")
        assertEquals(AppLocale.EN, locale)

        var dismissed = false
        show { ProDialog(onDismiss = { dismissed = true }) }
        waitForText("Wersja Pro")
        click("Rozumiem")
        assertTrue(dismissed)

        // With no user, the profile dialog shows only its sign-in prompt.
        show { ProfileDialog(null, null, false, null, {}, { _, _, _ -> }, {}, {}) }
        waitForText("Zaloguj się, aby zobaczyć swój profil.")
        var saved: List<String>? = null
        show { ProfileDialog(AuthUserDto(1, "ola@las.pl", "Ola"), null, false, null, {}, { bio, date, gender -> saved = listOf(bio, date, gender) }, {}, {}) }
        compose.onNodeWithText("O mnie").performTextInput("Zbieram rydze")
        compose.onNodeWithText("Data urodzenia").performTextInput("5.3.1990")
        click("Kobieta")
        click("Zapisz")
        // The date typed as day.month.year reaches the save callback as zero-padded
        // year-month-day, so 5.3.1990 becomes 1990-03-05, and the gender choice arrives as its
        // wire value.
        assertEquals(listOf("Zbieram rydze", "1990-03-05", "female"), saved)

        // This draft has an empty species and name and a quantity of 1; the login prompt appears
        // because loggedIn is false.
        val draft = BasketDraft("k1", "", "", 1, null, null, 0L, 53.6, 17.88)
        var changed: BasketDraft? = null
        show { BasketDraftDialog(draft, species, loggedIn = false, onChange = { changed = it }, onSave = {}, onDismiss = {}) }
        waitForText("Zaloguj się, aby wysłać koszyk na serwer.")
        click(species.first().namePl)
        // Picking a species copies both its id and its Polish name into the draft handed to
        // onChange, leaving every other field as it was.
        assertEquals(draft.copy(speciesId = species.first().id, name = species.first().namePl), changed)
        compose.onNodeWithContentDescription("więcej").performClick()
        settle()
        // The dialog stays composed with the original draft, because onChange only records the
        // value, so one press on "więcej" takes the quantity from 1 to 2.
        assertEquals(2, changed!!.quantity)
    }
}
