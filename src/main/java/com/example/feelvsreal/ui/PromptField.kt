/*
 * Shows a full-width outlined text input with an info button that opens a dialog of explanatory
 * text. The caller owns the text and receives each edit through onValueChange. Only the dialog's
 * visibility is kept inside the composable.
 */
package com.example.feelvsreal.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
fun PromptField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    explainerTitle: String,
    explainerText: String
) {
    // remember keeps the flag across recompositions, but it resets to false if PromptField leaves
    // the composition.
    var showHelper by remember { mutableStateOf(false) }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        trailingIcon = {
            IconButton(onClick = { showHelper = true }) {
                // With a null contentDescription, accessibility services announce no label for
                // this button.
                Icon(Icons.Outlined.Info, contentDescription = null)
            }
        }
    )

    // Dismissing outside the dialog and pressing OK both clear this flag, which removes the dialog
    // on the next recomposition.
    if (showHelper) {
        AlertDialog(
            onDismissRequest = { showHelper = false },
            confirmButton = {
                TextButton(onClick = { showHelper = false }) {
                    Text("OK")
                }
            },
            title = { Text(explainerTitle) },
            text = { Text(explainerText) }
        )
    }
}
