/*
 * Collects a digit-only PIN of at most eight characters and reports it through onPinEntered,
 * together with a flag for whether it is new. On Continue, checkIfNew picks the path: a known PIN
 * is passed on at once with false, while a new one first opens a dialog, and only that dialog's
 * confirm button passes it on with true. Cancelling or dismissing the dialog keeps the typed PIN,
 * so the user can press Continue again. The PIN text and the dialog flag are remembered state
 * local to this composable.
 */
package com.example.feelvsreal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * A screen asking for a numeric PIN of up to 8 digits.
 * A new PIN is confirmed in a dialog before it is passed on.
 */
@Composable
fun PinScreen(
    onPinEntered: (String, Boolean) -> Unit,
    checkIfNew: (String) -> Boolean
) {
    // Holds the typed digits across recompositions, but not across configuration changes, since
    // remember rather than rememberSaveable is used.
    var pin by remember { mutableStateOf("") }
    // Set only after checkIfNew returns true, and cleared by confirm, by cancel or by dismissing
    // the dialog.
    var showNewPinDialog by remember { mutableStateOf(false) }

    if (showNewPinDialog) {
        // Confirm hides the dialog before calling onPinEntered with true, so a new PIN is handed
        // on only after the user acknowledges the warning.
        AlertDialog(
            onDismissRequest = { showNewPinDialog = false },
            confirmButton = {
                Button(onClick = {
                    showNewPinDialog = false
                    onPinEntered(pin, true)
                }) {
                    Text("DO NOT FORGET IT!")
                }
            },
            dismissButton = {
                TextButton(onClick = { showNewPinDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Welcome!") },
            text = { Text("A new PIN has been created. Please remember it, you will need it to see your history.") }
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Enter PIN", modifier = Modifier.padding(bottom = 16.dp), style = MaterialTheme.typography.headlineMedium)
            OutlinedTextField(
                value = pin,
                onValueChange = { newPin ->
                    if (newPin.length <= 8 && newPin.all { it.isDigit() }) {
                        pin = newPin
                    }
                },
                modifier = Modifier.width(200.dp),
                label = { Text("8-Digit PIN") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    if (pin.isNotEmpty()) {
                        val isNew = checkIfNew(pin)
                        if (isNew) {
                            showNewPinDialog = true
                        } else {
                            onPinEntered(pin, false)
                        }
                    }
                },
                enabled = pin.isNotEmpty()
            ) {
                Text("Continue")
            }
        }
    }
}
