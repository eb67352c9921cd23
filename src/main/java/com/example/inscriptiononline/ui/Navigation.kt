/*
 * Builds the app's screens from the caller's back stack through NavDisplay, turning each Route
 * into a NavEntry and passing the caller's callbacks straight through. The back stack and back
 * handling stay with the caller.
 */
package com.example.inscriptiononline.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.ui.NavDisplay
import com.example.inscriptiononline.ui.info.InfoHubScreen

@Composable
fun AppNavigation(
    backstack: List<Route>,
    onNavigate: (Route) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The when is this lambda's result and has no else branch, so it compiles only while it covers
    // every Route case.
    NavDisplay(
        backStack = backstack,
        modifier = modifier,
        onBack = onBack,
        entryProvider = { route ->
            when (route) {
                // Landing is the only entry given onNavigate, so only it can push new routes; the
                // other three screens get only onBack.
                Route.Landing -> NavEntry(route) {
                    LandingScreen(onNavigate = onNavigate)
                }
                Route.Consultation -> NavEntry(route) {
                    ConsultationScreen(onBack = onBack)
                }
                Route.PreRegistration -> NavEntry(route) {
                    PreRegistrationScreen(onBack = onBack)
                }
                Route.InfoHub -> NavEntry(route) {
                    InfoHubScreen(onBack = onBack)
                }
            }
        }
    )
}
