/*
 * Models the states of a voter lookup screen: Success may carry a null voter, while Pending always
 * holds a non-null one.
 */
package com.example.inscriptiononline.ui.consultation

import com.example.inscriptiononline.data.api.CeniElecteur

sealed class ConsultationUiState {
    object Idle : ConsultationUiState()
    object Loading : ConsultationUiState()
    data class Success(val voterInfo: CeniElecteur?) : ConsultationUiState()
    data class Pending(val voterInfo: CeniElecteur) : ConsultationUiState()
    data class Error(val message: String) : ConsultationUiState()
}
