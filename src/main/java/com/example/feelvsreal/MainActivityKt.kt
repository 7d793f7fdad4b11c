package com.example.feelvsreal

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Root Composable for previewing in Android Studio's preview panel.
 * Uses App's default pdfExporter.
 */
@Preview
@Composable
fun AppAndroidPreview() {
    // No exporter argument is passed here, so the preview needs no running Activity.
    App()
}
