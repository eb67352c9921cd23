/*
 * Runs the voter lookup screen against answers for cons_elect and cons_electemp, covering a
 * registered voter, a request found only in cons_electemp, no match, and no server. One app
 * session is kept, and the answers are swapped between searches, so each search sees the lambdas
 * set just before it. field() picks the inputs by their position.
 */
package com.example.inscriptiononline

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

// A screen tall enough for the landing's last entry.
@Config(qualifiers = "h780dp")
class ConsultationTest : AppTest() {
    /**
     * Reused as the single row of both endpoints' data arrays.
     */
    private val voter = """{"idfelect":"1","nomelect":"RAKOTO","prenomelect":"Jean","cinelect":"101011234567",
        "libelle_region":"Analamanga","num_dossier":"2023-000001"}"""
    private val none = """{"success":true,"data":[]}"""

    private fun search(nom: String, cin: String) {
        // Each field is cleared first because it still holds the previous search's text.
        field(0).performTextClearance()
        field(0).performTextInput(nom)
        field(2).performTextClearance()
        field(2).performTextInput(cin)
        compose.onNodeWithText("Rechercher").performClick()
    }

    private fun waitForResult(text: String) = waitForText(text, 20_000, substring = true)

    /** The search fields in order: nom, prénom, CIN. */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun searchShowsTheRegisteredThePendingOrNoVoterAndTheConnectionMessage() {
        launchApp().use {
            compose.onNodeWithText("Consulter mon inscription").performClick()
            field(0).performTextInput("R")
            field(2).performTextInput("101011234567")
            // With a one-letter name Rechercher stays disabled; a second letter enables it.
            compose.onNodeWithText("Rechercher").assertIsNotEnabled()
            field(0).performTextInput("A")
            compose.onNodeWithText("Rechercher").assertIsEnabled()

            answers["cons_elect"] = { json("""{"success":true,"data":[$voter]}""") }
            search("rakoto", "101011234567")
            waitForResult("Informations Électorales")
            compose.onNodeWithText("Analamanga", substring = true).assertExists()
            // The first recorded request must be this search, with the name typed as "rakoto" sent
            // upper-cased.
            val request = server.takeRequest().requestUrl!!
            assertEquals("RAKOTO", request.queryParameter("NOMELECT"))
            assertEquals("101011234567", request.queryParameter("CINELECT"))

            answers["cons_elect"] = { json(none) }
            // cons_elect now finds nothing, so the result comes from cons_electemp and shows as a
            // request in progress.
            answers["cons_electemp"] = { json("""{"success":true,"data":[$voter]}""") }
            search("rakoto", "101011234567")
            waitForResult("DEMANDE EN COURS")

            answers["cons_electemp"] = { json(none) }
            search("rabe", "999999999999")
            waitForResult("Aucune information trouvée")

            // With the server shut down the same search gives the connection message.
            server.shutdown()
            search("rabe", "999999999999")
            waitForResult("Impossible de se connecter au serveur")
        }
    }
}
