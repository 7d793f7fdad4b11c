/*
 * Turns a list of entries into an A4 PDF and offers it to other apps. exportAndShare lays out each
 * entry as a date heading followed by its non-blank labelled fields, with wrap splitting each
 * field's text to the text width, and passes every line to Pages, which opens a new page whenever
 * the next line would cross the bottom margin. Once every entry is laid out, the open page is
 * finished, the file is written and the document closed, and only then is the file's URI sent.
 */
package com.example.feelvsreal

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.feelvsreal.models.TriggerEntry
import com.example.feelvsreal.util.PdfExporter
import java.io.File
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private const val PAGE_WIDTH = 595 // A4 in points
private const val PAGE_HEIGHT = 842
private const val MARGIN = 40f
/**
 * 515 points: 595 minus a 40-point margin on each side; wrap measures lines against it.
 */
private const val TEXT_WIDTH = PAGE_WIDTH - 2 * MARGIN

/**
 * Draws the entries one after another on A4 pages of a PdfDocument, writes it to the cache folder
 * that xml/file_paths shares, and offers it through the share chooser.
 */
class AndroidPdfExporter(private val context: Context) : PdfExporter {
    private val titlePaint = Paint().apply { textSize = 16f; typeface = Typeface.DEFAULT_BOLD }
    private val labelPaint = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD }
    private val bodyPaint = Paint().apply { textSize = 11f }

    override fun exportAndShare(entries: List<TriggerEntry>) {
        // An empty list writes no file and opens no chooser.
        if (entries.isEmpty()) return
        val document = PdfDocument()
        val pages = Pages(document)
        entries.forEach { entry ->
            val date = entry.timestamp.toLocalDateTime(TimeZone.currentSystemDefault())
            // Month prints as its enum name, so a heading reads day, month in capitals, year.
            pages.line("${date.dayOfMonth} ${date.month} ${date.year}", titlePaint)
            listOf(
                "What happened" to entry.whatHappened,
                "Feeling" to entry.primaryEmotion,
                "What I feel (the story)" to entry.whatIFeel,
                "What is real (the facts)" to entry.whatIsReal,
                "Underlying emotion" to entry.underlyingEmotion,
                "Past experience" to entry.pastExperience,
                "Personal history" to entry.personalHistory,
                "Calm perspective" to entry.calmPerspective,
                "Respected response" to entry.respectedResponse
            ).filter { it.second.isNotBlank() }.forEach { (label, text) ->
                pages.line(label, labelPaint)
                wrap(text, bodyPaint).forEach { pages.line(it, bodyPaint) }
            }
            pages.line("", bodyPaint)
        }
        // The page still open must be finished before writeTo, which PdfDocument refuses while a
        // page is open.
        pages.finish()

        // Every export overwrites this same file.
        val file = File(context.cacheDir, "pdfs/FeelVsReal.pdf")
        file.parentFile?.mkdirs()
        file.outputStream().use(document::writeTo)
        document.close()

        // The authority is the package name plus .fileprovider; the export test checks that the
        // URI carries it.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app picked in the chooser read the file through the URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "Share PDF"))
    }

    /** Splits each paragraph of text into lines that fit the page width, breaking between words. */
    private fun wrap(text: String, paint: Paint): List<String> = text.lines().flatMap { paragraph ->
        val lines = mutableListOf("")
        paragraph.split(' ').forEach { word ->
            val last = lines.last()
            // The first word on a line is always placed, so a single word wider than 515 points
            // sits alone on its line and is not split.
            if (last.isEmpty() || paint.measureText("$last $word") <= TEXT_WIDTH) {
                lines[lines.lastIndex] = if (last.isEmpty()) word else "$last $word"
            } else {
                lines += word
            }
        }
        // An empty paragraph yields one empty line, so blank lines in the text keep their gap.
        lines
    }

    /** Draws line after line, starting a new page when the current one is full. */
    private class Pages(private val document: PdfDocument) {
        private var page: PdfDocument.Page? = null
        private var y = 0f

        fun line(text: String, paint: Paint) {
            // Line height is 1.5 times the text size: 24 points for the 16-point title, 16.5 for
            // body lines.
            val height = paint.textSize * 1.5f
            // Lines must end above 802 points (842 minus the margin); starting at 40, a page holds
            // 46 body lines of 16.5 points.
            if (page == null || y + height > PAGE_HEIGHT - MARGIN) {
                finish()
                page = document.startPage(
                    PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, document.pages.size + 1).create()
                )
                y = MARGIN
            }
            // y moves down before drawing because drawText places the text's baseline at y.
            y += height
            page!!.canvas.drawText(text, MARGIN, y, paint)
        }

        fun finish() {
            page?.let(document::finishPage)
            page = null
        }
    }
}
