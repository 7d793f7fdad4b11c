/*
 * Keeps a separate list of trigger entries for each PIN in multiplatform settings as one JSON
 * string, and exposes that list and the entry being edited as read-only StateFlows. login sets the
 * active PIN and loads that PIN's list, and saving does nothing until a PIN is set. Edits go
 * through startNewEntry or selectEntry, then updateCurrentEntry, then saveCurrentEntry, which
 * merges the draft by id, stores the list and clears the draft.
 */
package com.example.feelvsreal.viewmodel

import androidx.lifecycle.ViewModel
import com.example.feelvsreal.models.TriggerEntry
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Shared ViewModel for managing trigger entries.
 * Handles data persistence using multiplatform-settings
 * and emits state via StateFlows for UI consumption.
 */
class TriggerViewModel : ViewModel() {
    private val settings: Settings = Settings()
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * An empty value means no PIN has logged in yet, and saveEntries skips storage until one does.
     */
    private var currentPin: String = ""

    private val _entries = MutableStateFlow<List<TriggerEntry>>(emptyList())
    val entries: StateFlow<List<TriggerEntry>> = _entries.asStateFlow()

    private val _currentEntry = MutableStateFlow<TriggerEntry?>(null)
    val currentEntry: StateFlow<TriggerEntry?> = _currentEntry.asStateFlow()

    /**
     * Each PIN gets its own storage key, so PIN 1234 reads and writes "trigger_entries_1234".
     */
    private fun getEntriesKey(pin: String): String = "trigger_entries_$pin"

    fun login(pin: String): Boolean {
        currentPin = pin
        _entries.value = loadEntries(pin)
        return true
    }

    /**
     * True only while nothing has been written under this PIN's main key.
     */
    fun isNewPin(pin: String): Boolean {
        return !settings.hasKey(getEntriesKey(pin))
    }

    private fun loadEntries(pin: String): List<TriggerEntry> {
        val data = settings.getString(getEntriesKey(pin), "")
        // A missing key returns the blank default, so a new PIN starts with an empty list.
        if (data.isBlank()) return emptyList()

        return try {
            json.decodeFromString(
                ListSerializer(TriggerEntry.serializer()),
                data
            )
        } catch (_: Exception) {
            // Unreadable stored data is kept under its own key, so that the next save can't
            // overwrite it, and is then treated like no data rather than failing login.
            settings.putString("${getEntriesKey(pin)}_unreadable", data)
            emptyList()
        }
    }

    private fun saveEntries(entries: List<TriggerEntry>) {
        if (currentPin.isEmpty()) return
        try {
            val serialized = json.encodeToString(
                ListSerializer(TriggerEntry.serializer()),
                entries
            )
            settings.putString(getEntriesKey(currentPin), serialized)
        } catch (_: Exception) {
            // Storage errors are ignored
        }
    }

    fun startNewEntry() {
        _currentEntry.value = TriggerEntry.createNew()
    }

    /**
     * While no entry is being edited, the null draft stays null and the updater is not called.
     */
    fun updateCurrentEntry(updater: TriggerEntry.() -> TriggerEntry) {
        _currentEntry.update { current ->
            current?.updater()
        }
    }

    fun saveCurrentEntry() {
        _currentEntry.value?.let { entry ->
            _entries.update { current ->
                val updated = if (current.any { it.id == entry.id }) {
                    // An entry whose id already exists is replaced in place, which keeps the list
                    // order; a new id is appended.
                    current.map { if (it.id == entry.id) entry else it }
                } else {
                    current + entry
                }
                // The merged list is written to storage before it becomes the new state.
                saveEntries(updated)
                updated
            }
        }
        // The draft is cleared even when there was nothing to save.
        _currentEntry.value = null
    }

    fun selectEntry(id: String) {
        // An unknown id leaves no entry selected.
        _currentEntry.value = _entries.value.find { it.id == id }
    }
}
