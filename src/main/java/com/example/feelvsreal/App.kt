/*
 * Switches between four screens on a remembered Screen value that starts at PIN entry, while the
 * entry list and the entry being edited come from the ViewModel's flows as Compose state. Each
 * move to an edit screen first tells the ViewModel which entry is current; save, cancel and exit
 * all return to History, and only save calls saveCurrentEntry.
 */
package com.example.feelvsreal

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.feelvsreal.models.TriggerEntry
import com.example.feelvsreal.ui.DeepModeScreen
import com.example.feelvsreal.ui.HistoryScreen
import com.example.feelvsreal.ui.ImmediateModeScreen
import com.example.feelvsreal.ui.PinScreen
import com.example.feelvsreal.util.PdfExporter
import com.example.feelvsreal.viewmodel.TriggerViewModel

/**
 * Root of the app: holds the ViewModel and the current Screen and joins the screens.
 * The default exporter shares nothing, so a preview needs no running Activity.
 */
@Composable
fun App(
    pdfExporter: PdfExporter = object : PdfExporter {
        override fun exportAndShare(entries: List<TriggerEntry>) = Unit
    }
) {
    MaterialTheme {
        val viewModel: TriggerViewModel = viewModel()
        // remember keeps the screen only across recompositions; a recreated Activity starts again
        // at PinEntry, which the restart tests rely on.
        var screen by remember { mutableStateOf(Screen.PinEntry) }
        val entries by viewModel.entries.collectAsState()
        val currentEntry by viewModel.currentEntry.collectAsState()
        // Cancel and exit use this alone, so they leave the screen without calling
        // saveCurrentEntry.
        val toHistory = { screen = Screen.History }

        when (screen) {
            // The second argument of onPinEntered is ignored; login and the move to History happen
            // together.
            Screen.PinEntry -> PinScreen(
                onPinEntered = { pin, _ ->
                    viewModel.login(pin)
                    toHistory()
                },
                checkIfNew = viewModel::isNewPin
            )

            Screen.History -> HistoryScreen(
                entries = entries,
                onEntryClick = {
                    viewModel.selectEntry(it.id)
                    screen = Screen.DeepMode
                },
                onNewEntry = {
                    viewModel.startNewEntry()
                    screen = Screen.ImmediateMode
                },
                onExportPdf = pdfExporter::exportAndShare,
                onExit = { screen = Screen.PinEntry }
            )

            // While the ViewModel has no current entry, nothing is drawn for this screen.
            Screen.ImmediateMode -> currentEntry?.let { entry ->
                ImmediateModeScreen(
                    entry = entry,
                    onUpdateEntry = { updated -> viewModel.updateCurrentEntry { updated } },
                    onSave = {
                        viewModel.saveCurrentEntry()
                        toHistory()
                    },
                    onCancel = toHistory,
                    onExit = toHistory
                )
            }

            // On save, isDeepModeComplete is set on the current entry before saveCurrentEntry, so
            // the saved entry carries it and History no longer shows Needs Reflection.
            Screen.DeepMode -> currentEntry?.let { entry ->
                DeepModeScreen(
                    entry = entry,
                    onUpdateEntry = { updated -> viewModel.updateCurrentEntry { updated } },
                    onSave = {
                        viewModel.updateCurrentEntry { copy(isDeepModeComplete = true) }
                        viewModel.saveCurrentEntry()
                        toHistory()
                    },
                    onCancel = toHistory,
                    onExit = toHistory
                )
            }
        }
    }
}
