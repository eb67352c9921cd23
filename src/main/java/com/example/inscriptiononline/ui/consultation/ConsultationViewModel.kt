/*
 * Looks up a voter by name, first name and CIN and publishes the progress and result as
 * `ConsultationUiState` through a `StateFlow`. Registered voters are queried first, and pending
 * registrations only when that query finds nothing. Each search sets `Loading` and then ends in
 * one of four states: `Success` with a record, `Pending`, `Success(null)` when neither lookup
 * matches, or `Error` carrying a French message.
 */
package com.example.inscriptiononline.ui.consultation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.inscriptiononline.data.api.CeniApiService
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ConsultationViewModel : ViewModel() {
    private val apiService = CeniApiService.create()
    /**
     * Only this class writes the mutable backing flow; the UI observes the read-only `uiState`.
     */
    private val _uiState = MutableStateFlow<ConsultationUiState>(ConsultationUiState.Idle)
    val uiState: StateFlow<ConsultationUiState> = _uiState.asStateFlow()

    fun searchVoter(nom: String, prenom: String, cin: String) {
        viewModelScope.launch {
            // `Loading` is set before any input handling or network call, so the UI shows progress
            // for the whole search, including the second lookup.
            _uiState.value = ConsultationUiState.Loading
            
            // Surrounding whitespace is stripped so it is not sent to either lookup.
            val cleanNom = nom.trim()
            val cleanPrenom = prenom.trim()
            val cleanCin = cin.trim()
            
            try {
                // 1. Check registered voters
                val response = apiService.getVoterInfo(cleanNom, cleanPrenom, cleanCin)
                // A result with `success` false or an empty `data` list falls through to the
                // pending lookup. When several records match, only the first is shown.
                if (response.success && response.data.isNotEmpty()) {
                    _uiState.value = ConsultationUiState.Success(response.data.first())
                    // Ending the coroutine here skips the pending lookup and leaves the final
                    // `Success` state in place.
                    return@launch
                }

                // 2. Check pending registrations
                val tempResponse = apiService.getVoterTempInfo(cleanNom, cleanPrenom, cleanCin)
                if (tempResponse.success && tempResponse.data.isNotEmpty()) {
                    _uiState.value = ConsultationUiState.Pending(tempResponse.data.first())
                    return@launch
                }

                // 3. Nothing found in either lookup
                _uiState.value = ConsultationUiState.Success(null)

            } catch (e: Exception) {
                // The full stack trace goes to the log; the user only sees the mapped message
                // below.
                Log.e("Consultation", "ERREUR", e)
                
                // Branch order matters. `SocketTimeoutException` is a subtype of `IOException`, so
                // it must be tested first. The connection branch covers any `IOException`, and
                // every other exception gets the generic message.
                val userMessage = when (e) {
                    is SocketTimeoutException -> "Le délai d'attente est dépassé. Le serveur ne répond pas."
                    is ConnectException,
                    is UnknownHostException,
                    is IOException -> "Impossible de se connecter au serveur. Veuillez vérifier votre connexion internet."
                    else -> "Une erreur est survenue lors de la communication avec le serveur."
                }
                
                // The error state replaces `Loading`.
                _uiState.value = ConsultationUiState.Error(userMessage)
            }
        }
    }
}
