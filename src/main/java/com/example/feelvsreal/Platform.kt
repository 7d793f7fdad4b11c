/*
 * Declares the platform contract; each target must supply its own getPlatform.
 */
package com.example.feelvsreal

interface Platform {
    val name: String
}

expect fun getPlatform(): Platform
