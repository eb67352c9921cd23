package com.example.inscriptiononline.ui.preinscription

import com.example.inscriptiononline.ui.modele.Electeur

sealed class PreInscriptionUiState {
    object Idle : PreInscriptionUiState()
    object Loading : PreInscriptionUiState()
    data class Success(val message: String, val electeur: Electeur) : PreInscriptionUiState()
    /** The server has the registration, but the photos still have to be sent (retryPhotoUpload). */
    data class PhotoError(val message: String, val electeur: Electeur) : PreInscriptionUiState()
    data class Error(val message: String) : PreInscriptionUiState()
    data class AlreadyRegistered(val message: String) : PreInscriptionUiState()
}
