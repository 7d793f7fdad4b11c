package com.example.feelvsreal.util

import com.example.feelvsreal.models.TriggerEntry

/**
 * PDF Exporter
 * Implementations handle the actual PDF generation and sharing.
 */
interface PdfExporter {
    /**
     * Generate PDF from entries and trigger the platform's share dialog.
     */
    fun exportAndShare(entries: List<TriggerEntry>)
}
