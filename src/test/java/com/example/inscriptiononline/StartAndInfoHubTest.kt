package com.example.inscriptiononline

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class StartAndInfoHubTest : AppTest() {
    private fun localisationRows() = runBlocking {
        AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).localisationDao().getCount()
    }

    @Test
    fun startImportsTheCirconscriptionsOnceThenShowsTheLanding() {
        launchApp().use {
            assertEquals(7, localisationRows())
            compose.onNodeWithText("CENI MADAGASCAR").assertExists()
        }

        launchApp().use {
            assertEquals(7, localisationRows())
            compose.onNodeWithText("Synchronisé").assertExists()
        }
    }

    @Test
    fun infoHubOpensAnAnnouncementAndGoesBackToTheListThenTheLanding() {
        launchApp().use {
            compose.onNodeWithText("Consulter le Hub d'Information / FAQ").performClick()
            compose.onNodeWithText("À propos de l'application").performClick()
            compose.onNodeWithText("2. Ce dont vous aurez besoin").assertExists()
            compose.onNodeWithText("Remarque", substring = true).assertExists()

            compose.onNodeWithContentDescription("Retour").performClick()
            compose.waitForIdle()
            compose.onNodeWithText("2. Ce dont vous aurez besoin").assertDoesNotExist()
            compose.onNodeWithText("À propos de l'application").assertExists()

            compose.onNodeWithContentDescription("Retour").performClick()
            compose.onNodeWithText("ACCEDER AUX ÉLECTIONS").assertExists()
        }
    }
}
