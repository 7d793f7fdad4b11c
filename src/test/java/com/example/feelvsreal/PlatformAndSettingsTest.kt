/*
 * Checks two pieces of platform glue under Robolectric: the platform name carries the SDK level,
 * and a serialization delegate over SharedPreferences yields its default until written, then reads
 * the value back.
 */
package com.example.feelvsreal

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import com.example.feelvsreal.models.TriggerEntry
import com.russhwolf.settings.SharedPreferencesSettings
import com.russhwolf.settings.serialization.SettingsSerializationDelegate
import kotlinx.datetime.Instant
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlatformAndSettingsTest {
    @Test
    fun platformNamesTheAndroidVersion() {
        // 35 is the SDK level the test must run at; another Robolectric SDK changes the name.
        assertEquals("Android 35", getPlatform().name)
    }

    @OptIn(ExperimentalSerializationApi::class)
    @Test
    fun serializedDelegateReadsDefaultThenTheStoredValue() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val settings = SharedPreferencesSettings(context.getSharedPreferences("test", Context.MODE_PRIVATE))
        val default = TriggerEntry("none", Instant.fromEpochMilliseconds(0))
        val delegate = { key: String? ->
            SettingsSerializationDelegate(settings, TriggerEntry.serializer(), key, default, EmptySerializersModule())
        }
        // A null key makes the delegate name its keys after the property, saved, as the next two
        // checks show.
        var saved: TriggerEntry by delegate(null)
        assertEquals(default, saved)

        val entry = TriggerEntry("1", Instant.fromEpochMilliseconds(1000), whatHappened = "Stored", isDeepModeComplete = true)
        saved = entry
        // The entry is stored under one or more keys, each starting with the property name.
        assertTrue(settings.keys.isNotEmpty() && settings.keys.all { it.startsWith("saved") })
        val readBack: TriggerEntry by delegate("saved")
        assertEquals(entry, readBack)
    }
}
