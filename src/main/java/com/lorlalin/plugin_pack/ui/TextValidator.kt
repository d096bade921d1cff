package com.lorlalin.plugin_pack.ui

/** The error message for a typed text, or null when it is valid. */
interface TextValidator {
    fun validate(text: String): String?
}
