package com.example.feelvsreal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Created once per onCreate, outside setContent, so recomposition reuses the same exporter
        // instance.
        val pdfExporter = AndroidPdfExporter(this)
        setContent {
            App(pdfExporter = pdfExporter)
        }
    }
}
