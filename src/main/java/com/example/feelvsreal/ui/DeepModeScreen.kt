/*
 * Shows a scrollable form of five prompt fields for a saved entry, each bound to one field of the
 * entry passed in, under a heading that repeats what happened. The screen keeps no state of its
 * own: a keystroke becomes entry.copy with that one field changed, and the field shows the new
 * text only once the caller passes that copy back as entry. Cancel, Save and the back arrow only
 * call the caller's lambdas; marking the entry complete and saving happen in the caller.
 */
package com.example.feelvsreal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

import com.example.feelvsreal.models.TriggerEntry

/**
 * Later reflection on a saved entry: what lies under the feeling, where it comes from, and how a
 * calm, self-respecting response would look. Each field edit is reported through onUpdateEntry as
 * an updated copy of the entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeepModeScreen(
    entry: TriggerEntry,
    onUpdateEntry: (TriggerEntry) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onExit: () -> Unit
) {
    // innerPadding is applied first so the form starts below the top bar, then 16 dp on every
    // side.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Reflect") },
                navigationIcon = {
                    IconButton(onClick = onExit) {
                        // The description Exit is how the tests find and tap this arrow.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Exit"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The heading pair sits 4 dp apart, tighter than the 20 dp between the fields below.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = "Looking back.", style = MaterialTheme.typography.headlineSmall)
                // ifBlank also catches text of only spaces, so such an entry shows Untitled Entry
                // instead of an empty line.
                Text(
                    text = entry.whatHappened.ifBlank { "Untitled Entry" },
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                    color = MaterialTheme.colorScheme.secondary
                )
            }

            // Each lambda copies the entry from this composition; because the caller feeds every
            // update back, that copy already holds all earlier edits. Tests find this field by its
            // label text.
            PromptField(
                value = entry.underlyingEmotion,
                onValueChange = { onUpdateEntry(entry.copy(underlyingEmotion = it)) },
                label = "What was underneath the feeling?",
                placeholder = "e.g. Fear of being left out...",
                explainerTitle = "The Underlying Emotion",
                explainerText = "Anger or anxiety often covers a softer feeling: hurt, fear, shame or loneliness. Name the one below the surface."
            )

            // Filled in here, it appears in the PDF under Past experience; blank fields are left
            // out there.
            PromptField(
                value = entry.pastExperience,
                onValueChange = { onUpdateEntry(entry.copy(pastExperience = it)) },
                label = "When have you felt this before?",
                placeholder = "A past moment that felt the same...",
                explainerTitle = "Past Experience",
                explainerText = "A strong reaction often echoes an earlier moment. Which recent or old situation felt like this one?"
            )

            // Exported as Personal history when not blank.
            PromptField(
                value = entry.personalHistory,
                onValueChange = { onUpdateEntry(entry.copy(personalHistory = it)) },
                label = "What in your history makes this sensitive?",
                placeholder = "Where this sensitivity comes from...",
                explainerTitle = "Personal History",
                explainerText = "Upbringing, old relationships and earlier losses shape what hurts most. What part of your story does this touch?"
            )

            // Exported as Calm perspective when not blank.
            PromptField(
                value = entry.calmPerspective,
                onValueChange = { onUpdateEntry(entry.copy(calmPerspective = it)) },
                label = "How do you see it now, calmly?",
                placeholder = "The view from a calmer place...",
                explainerTitle = "Calm Perspective",
                explainerText = "Now that the first wave has passed, how would a kind, steady friend describe what happened?"
            )

            // Exported as Respected response when not blank.
            PromptField(
                value = entry.respectedResponse,
                onValueChange = { onUpdateEntry(entry.copy(respectedResponse = it)) },
                label = "What response would you respect?",
                placeholder = "What you would be proud to do or say...",
                explainerTitle = "Respected Response",
                explainerText = "Choose a response that fits your values and that you would still respect tomorrow."
            )

            // Weight 1f on both buttons splits the row's width evenly, less the 8 dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only calls onCancel; in App, edits already sent through onUpdateEntry stay on
                // the current entry without being saved.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(text = "Cancel")
                }
                Button(
                    onClick = onSave,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(text = "Save Reflection")
                }
            }
        }
    }
}
