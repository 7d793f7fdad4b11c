/*
 * Supplies Android's getPlatform, naming the platform by its SDK level.
 */
package com.example.feelvsreal

actual fun getPlatform(): Platform = AndroidPlatform()

class AndroidPlatform : Platform {
    override val name: String = "Android ${android.os.Build.VERSION.SDK_INT}"
}
