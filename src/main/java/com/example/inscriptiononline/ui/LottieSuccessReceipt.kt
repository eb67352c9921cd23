/*
 * Looks up place names for the voter's code_bv through the view model, passes them to the receipt
 * PDF generator, and opens the PDF only when one was produced.
 */
package com.example.inscriptiononline.ui

import android.content.Context

import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.utils.ReceiptUtils

suspend fun lottieSuccessReceipt(
    vm: PreInscriptionViewModelInterface,
    electeur: Electeur,
    context: Context
) {
    // A null code_bv is sent as an empty string, and a null lookup result makes all four place
    // names null.
    val loc = vm.getLocalisation(electeur.code_bv ?: "")
    val pdfFile = ReceiptUtils.generateReceiptPdf(
        context = context,
        electeur = electeur,
        region = loc?.region_label,
        district = loc?.district_label,
        commune = loc?.commune_label,
        fokontany = loc?.fokontany_label
    )
    if (pdfFile != null) {
        openPdf(context, pdfFile)
    }
}
