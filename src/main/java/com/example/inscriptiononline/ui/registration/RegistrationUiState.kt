/*
 * Immutable snapshot of the three-step registration form: text fields, optional ID card image
 * URIs, the current step index, and validation flags set by the view model.
 */
package com.example.inscriptiononline.ui.registration

import android.net.Uri

data class RegistrationUiState(
    val currentStep: Int = 0,
    val fullName: String = "",
    val dateOfBirth: String = "",
    val cinNumber: String = "",
    val address: String = "",
    val province: String = "",
    val district: String = "",
    val commune: String = "",
    val cinFrontImageUri: Uri? = null,
    val cinBackImageUri: Uri? = null,
    val isNameValid: Boolean = true,
    val isCinValid: Boolean = true,
    val isFormComplete: Boolean = false
)
