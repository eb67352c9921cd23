/*
 * Holds the registration form state in a StateFlow and replaces it with a modified copy whenever a
 * field setter runs. Each field setter then calls validateForm, so isFormComplete is recomputed
 * from the values just written. The step-navigation methods keep currentStep within 0 to 2 and do
 * not revalidate.
 */
package com.example.inscriptiononline.ui.registration

import android.net.Uri
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RegistrationViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(RegistrationUiState())
    val uiState: StateFlow<RegistrationUiState> = _uiState.asStateFlow()

    fun updateFullName(name: String) {
        _uiState.update { it.copy(fullName = name, isNameValid = name.isNotBlank()) }
        validateForm()
    }

    fun updateDob(dob: String) {
        _uiState.update { it.copy(dateOfBirth = dob) }
        validateForm()
    }

    fun updateCinNumber(cin: String) {
        // Valid only for exactly 12 characters that are all digits, so an empty string is invalid.
        // The default true flag therefore holds only until the first edit.
        val isValid = cin.length == 12 && cin.all { it.isDigit() }
        _uiState.update { it.copy(cinNumber = cin, isCinValid = isValid) }
        validateForm()
    }

    fun updateAddress(address: String) {
        _uiState.update { it.copy(address = address) }
        validateForm()
    }

    fun updateResidency(province: String, district: String, commune: String) {
        _uiState.update { it.copy(province = province, district = district, commune = commune) }
        validateForm()
    }

    fun updateCinImage(uri: Uri, isFront: Boolean) {
        _uiState.update { 
            if (isFront) it.copy(cinFrontImageUri = uri) else it.copy(cinBackImageUri = uri) 
        }
        validateForm()
    }

    fun nextStep() {
        // Step 2 is the last, so a call at that limit leaves the state unchanged.
        if (_uiState.value.currentStep < 2) {
            _uiState.update { it.copy(currentStep = it.currentStep + 1) }
        }
    }

    fun previousStep() {
        if (_uiState.value.currentStep > 0) {
            _uiState.update { it.copy(currentStep = it.currentStep - 1) }
        }
    }

    private fun validateForm() {
        val state = _uiState.value
        // Complete requires a non-blank name and address, a 12-character CIN and a front image.
        // Date of birth, residency and the back image are not checked.
        val isComplete = state.fullName.isNotBlank() && 
                        state.cinNumber.length == 12 && 
                        state.address.isNotBlank() && 
                        state.cinFrontImageUri != null
        _uiState.update { it.copy(isFormComplete = isComplete) }
    }
}
