package com.lorlalin.plugin_pack.exceptions

/** A failure to report to the user: a short [title] and what went wrong. */
class SomethingWentWrong(val title: String, message: String) : RuntimeException(message) {
    companion object {
        /**
         * Only builds the exception; the caller throws it.
         */
        fun make(title: String, message: String) = SomethingWentWrong(title, message)
    }
}
