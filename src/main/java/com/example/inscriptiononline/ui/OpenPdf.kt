/*
 * Hands a local PDF to an outside viewer as a content URI with a one-off read grant.
 */
package com.example.inscriptiononline.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Opens the PDF in a viewer, through the app's FileProvider. */
fun openPdf(context: Context, file: File) {
    // getUriForFile throws IllegalArgumentException when the file lies outside the paths
    // configured for this authority.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(intent)
}
