/*
 * Shows a scrollable history of trigger entries and lets the user export the reviewed ones to PDF.
 * HistoryScreen keeps two pieces of remembered state: a selection-mode flag and the list of
 * selected entry ids. In normal mode, tapping a card opens it and a floating button starts a new
 * entry. In selection mode, tapping a reviewed card toggles it, and the second press of the PDF
 * button hands the chosen entries to onExportPdf and resets the state. EntryItem draws each card
 * and marks entries whose deep mode is not complete.
 */
package com.example.feelvsreal.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.feelvsreal.models.TriggerEntry
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    entries: List<TriggerEntry>,
    onEntryClick: (TriggerEntry) -> Unit,
    onNewEntry: () -> Unit,
    onExportPdf: (List<TriggerEntry>) -> Unit,
    onExit: () -> Unit
) {
    // Held with remember, so the mode and selection persist across recompositions but reset once
    // the screen leaves composition.
    var isSelectionMode by remember { mutableStateOf(false) }
    // Stores ids rather than entries, so a selection still matches after the caller passes a new
    // list holding the same ids. As a snapshot state list, each add, remove or clear recomposes
    // the Select All box and the hint text.
    val selectedIds = remember { mutableStateListOf<String>() }

    // Recomputed on every recomposition and used for two things: it caps what Select All can pick,
    // and it filters what is actually exported.
    val reviewedEntries = entries.filter { it.isDeepModeComplete }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column(verticalArrangement = Arrangement.Center) {
                        Text("FeelVsReal", style = MaterialTheme.typography.titleLarge)

                        // Shown only while selecting with nothing picked; pressing confirm in this
                        // state still calls onExportPdf, with an empty list.
                        if (isSelectionMode && selectedIds.isEmpty()) {
                            Text(
                                text = "None Selected",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                },
                actions = {
                    IconButton(onClick = onExit) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Logout,
                            contentDescription = "Exit"
                        )
                    }

                    IconButton(onClick = {
                        if (isSelectionMode) {
                            // Filtering reviewedEntries by the selected ids, instead of mapping
                            // the ids back to entries, drops any id whose entry has vanished or is
                            // no longer complete, and keeps the order of entries. The export call
                            // comes before the reset so the filter still sees the selection.
                            onExportPdf(reviewedEntries.filter { it.id in selectedIds })
                            isSelectionMode = false
                            selectedIds.clear()
                        } else {
                            // The first press only switches into selection mode; nothing is
                            // exported until the button is pressed again, now showing the check
                            // icon.
                            isSelectionMode = true
                        }
                    }) {
                        Icon(
                            imageVector = if (isSelectionMode) Icons.Default.Check else Icons.Default.PictureAsPdf,
                            contentDescription = "Export or Confirm Export"
                        )
                    }
                }
            )
        },
        floatingActionButton = {
            if (!isSelectionMode) {
                // Hidden during selection so a new entry cannot be started while picking entries
                // for export.
                FloatingActionButton(onClick = onNewEntry) {
                    Icon(Icons.Default.Add, contentDescription = "New Entry")
                }
            }
        }
    ) { padding ->
        if (entries.isEmpty()) {
            // With no entries this branch replaces the whole list, so the selection header and
            // Select All box are not shown even in selection mode.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "No entries yet. Tap + to pause and identify.",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        } else {
            Column(modifier = Modifier.padding(padding)) {
                if (isSelectionMode) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Select entries to export", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Compares counts only, which relies on selectedIds holding no
                            // duplicates: 3 reviewed entries and 3 selected ids gives true. The
                            // isNotEmpty check keeps the box unchecked when nothing is reviewed,
                            // where 0 == 0 would otherwise read as all selected.
                            val allSelected =
                                selectedIds.size == reviewedEntries.size && reviewedEntries.isNotEmpty()
                            Text("Select All", style = MaterialTheme.typography.bodyMedium)
                            Checkbox(
                                checked = allSelected,
                                onCheckedChange = { checked ->
                                    selectedIds.clear()
                                    if (checked) selectedIds.addAll(reviewedEntries.map { it.id })
                                }
                            )
                        }
                    }
                    HorizontalDivider()
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Lists every entry, reviewed or not, keyed by position because no key is
                    // given; unreviewed entries are drawn at half opacity but stay tappable.
                    items(entries) { entry ->
                        val isReflected = entry.isDeepModeComplete

                        EntryItem(
                            entry = entry,
                            onClick = {
                                if (isSelectionMode) {
                                    // Only reflected entries can be picked for export
                                    if (isReflected) {
                                        // Adds an id only when it is absent, which keeps the ids
                                        // unique for the count check in allSelected.
                                        if (entry.id in selectedIds) selectedIds.remove(entry.id)
                                        else selectedIds.add(entry.id)
                                    }
                                } else {
                                    // Outside selection mode every entry, including unreviewed
                                    // ones, opens through the caller's handler.
                                    onEntryClick(entry)
                                }
                            },
                            modifier = Modifier.alpha(if (isReflected) 1f else 0.5f)
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun EntryItem(entry: TriggerEntry, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Uses the device's current time zone, so the same entry can show a different day on devices
    // set to different zones.
    val localDateTime = entry.timestamp.toLocalDateTime(TimeZone.currentSystemDefault())
    // The month is printed with the enum's default text, so it appears in upper case, such as
    // MARCH, between the day number and the year.
    val dateString = "${localDateTime.dayOfMonth} ${localDateTime.month} ${localDateTime.year}"

    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (entry.isDeepModeComplete) {
                MaterialTheme.colorScheme.surfaceVariant
            } else {
                // This half-transparent tint stacks with the 0.5 alpha that HistoryScreen applies
                // to unreviewed cards, so these cards look fainter still.
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
            }
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = dateString,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline
                )
                // The badge appears under the same condition that blocks the entry from export
                // selection.
                if (!entry.isDeepModeComplete) {
                    Text(
                        text = "Needs Reflection",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // The fallback also applies to whitespace-only text, because ifBlank treats it as
            // blank, and long text is cut to one line with an ellipsis.
            Text(
                text = entry.whatHappened.ifBlank { "Untitled Entry" },
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "Feeling: ${entry.primaryEmotion.ifBlank { "Unspecified" }}",
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
