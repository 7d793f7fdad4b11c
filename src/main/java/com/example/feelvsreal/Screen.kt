/*
 * Enumerates four named screens; PinEntry is declared first, so its ordinal is zero.
 */
package com.example.feelvsreal

enum class Screen {
    PinEntry,
    History,
    ImmediateMode,
    DeepMode
}
