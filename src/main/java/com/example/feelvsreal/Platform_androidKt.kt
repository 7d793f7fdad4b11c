package com.example.feelvsreal

/**
 * Implements the common expect declaration; every call builds a new AndroidPlatform instance.
 */
actual fun getPlatform(): Platform = AndroidPlatform()
