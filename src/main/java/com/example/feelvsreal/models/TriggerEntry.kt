/*
 * Defines a serializable record of free-text answers, a completion flag and timestamps, with a
 * factory that builds a blank record stamped with the current time.
 */
package com.example.feelvsreal.models

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both instants are encoded as ISO-8601 strings, and fields with defaults may be missing when
 * decoding.
 */
@Serializable
data class TriggerEntry(
    val id: String,
    @Serializable(with = InstantIso8601Serializer::class) val timestamp: Instant,
    val whatHappened: String = "",
    val primaryEmotion: String = "",
    val underlyingEmotion: String = "",
    val whatIFeel: String = "",
    val whatIsReal: String = "",
    val isDeepModeComplete: Boolean = false,
    val pastExperience: String = "",
    val personalHistory: String = "",
    val calmPerspective: String = "",
    val respectedResponse: String = "",
    @Serializable(with = InstantIso8601Serializer::class) val revisitTime: Instant? = null
) {
    companion object {
        fun createNew(): TriggerEntry {
            // Reading the clock once keeps id and timestamp matched: an entry made 5000 ms after
            // the epoch gets id "5000".
            val now = Clock.System.now()
            return TriggerEntry(
                id = now.toEpochMilliseconds().toString(),
                timestamp = now
            )
        }
    }
}
