/*
 * Builds one AndroidPdfExporter from the activity and hands it to App as the Compose content,
 * while the preview calls App without arguments.
 */
package com.example.feelvsreal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is turned on before super.onCreate, so content can draw behind the system
        // bars.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val pdfExporter = AndroidPdfExporter(this)
        setContent {
            App(pdfExporter = pdfExporter)
        }
    }
}

/**
 * Root Composable for previewing in Android Studio's preview panel.
 * Uses App's default pdfExporter.
 */
@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
