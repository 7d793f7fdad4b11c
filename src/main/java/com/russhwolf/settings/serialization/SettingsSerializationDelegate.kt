package com.russhwolf.settings.serialization

import com.russhwolf.settings.Settings
import java.io.IOException
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule

/**
 * A [ReadWriteProperty] that saves its value to the given [settings].
 *
 * @property settings object to handle the data persistence.
 * @property serializer [KSerializer] used to encode/decode the item.
 * @property key custom key for this property. If null, the property name will be used.
 * @property defaultValue default value for the item.
 * @property context [SerializersModule] providing contextual[s][kotlinx.serialization.KSerializer].
 *
 */
@ExperimentalSerializationApi
internal class SettingsSerializationDelegate<T>(
    private val settings: Settings,
    private val serializer: KSerializer<T>,
    private val key: String?,
    private val defaultValue: T,
    private val context: SerializersModule
) : ReadWriteProperty<Any?, T> {

    private var innerKey: String? = key
    /**
     * With an explicit key, the coders are built once here and reused for every access.
     */
    private var decoder: SettingsDecoder? = key?.let {
        SettingsDecoder(settings, it, context)
    }
    private var encoder: SettingsEncoder? = key?.let {
        SettingsEncoder(settings, it, context)
    }

    /**
     * Runtime check for non-final key getters.
     * Key will be updated to this new value and corresponding decoder/encoder will be reconstructed.
     *
     * @param newKey new key value (will be passed from property delegates).
     */
    private fun checkKey(newKey: String) {
        // key can't be overridden
        if (key != null) return

        // Only the property-name path reaches this point; a changed name drops the cached coders
        // so they are rebuilt for the new key.
        if (newKey != innerKey) {
            innerKey = newKey
            decoder = null
            encoder = null
        }
    }

    /**
     * Gets property value from the [settings] by using [SettingsDecoder].
     *
     * @see [deserializeOrElse]
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        checkKey(property.name)

        // Built lazily from the property name and cached until checkKey sees a different name.
        val decoder =
            decoder ?: SettingsDecoder(settings, property.name, context).also { decoder = it }

        // defaultValue is passed along as the fallback for the stored value.
        return serializer.deserializeOrElse(decoder, defaultValue)
    }

    /**
     * Saves property value to the [settings] by using [SettingsEncoder].
     *
     * @see [KSerializer]
     */
    @Throws(IOException::class)
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        checkKey(property.name)

        val encoder =
            encoder ?: SettingsEncoder(settings, property.name, context).also { encoder = it }

        serializer.serialize(encoder, value)
    }
}
