package com.lorlalin.plugin_pack.ui

/** The error message for a typed text, or null when it is valid. */
fun interface TextValidator {
    fun validate(text: String): String?
}

/** Refuses a blank text. */
class NotEmptyValidator : TextValidator {
    companion object {
        /**
         * Stateless, so one shared instance serves every caller; JvmField exposes it to Java as a
         * static field.
         */
        @JvmField
        val INSTANCE = NotEmptyValidator()
    }

    override fun validate(text: String): String? = if (text.isBlank()) "The value should not be empty" else null
}
