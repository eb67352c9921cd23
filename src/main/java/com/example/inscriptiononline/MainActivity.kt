/*
 * Runs the whole UI in one Compose activity. A splash screen shows first. After it, a remembered
 * list of routes serves as the back stack that AppNavigation draws.
 */
package com.example.inscriptiononline

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.inscriptiononline.ui.AppNavigation
import com.example.inscriptiononline.ui.Route
import com.example.inscriptiononline.ui.SplashScreen
import com.example.inscriptiononline.ui.theme.InscriptionOnlineTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            InscriptionOnlineTheme {
                // Only SplashScreen's onLoadingComplete clears this flag. It is held with
                // remember, not rememberSaveable, so recreating the activity starts the splash
                // again.
                var loading by remember { mutableStateOf(true) }
                val backstack = remember { mutableStateListOf<Route>(Route.Landing) }
                if (loading) {
                    SplashScreen(onLoadingComplete = { loading = false })
                } else {
                    // onNavigate pushes a route. onBack pops one only while more than one route
                    // remains, so Landing is never removed and going back from it finishes the
                    // activity.
                    AppNavigation(
                        backstack = backstack,
                        onNavigate = { backstack.add(it) },
                        onBack = { if (backstack.size > 1) backstack.removeAt(backstack.lastIndex) else finish() }
                    )
                }
            }
        }
    }
}
