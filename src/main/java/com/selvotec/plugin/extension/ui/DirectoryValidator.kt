/*
 * Checks a directory typed into a settings field, giving an error message for a bad path and null
 * when it is accepted.
 */
package com.selvotec.plugin.extension.ui

import com.lorlalin.plugin_pack.ui.TextValidator

/** A directory given relative to the project, and inside it. */
class DirectoryValidator : TextValidator {
    override fun validate(text: String): String? {
        // Trimmed first, so a blank entry counts as empty.
        val path = text.trim()
        return when {
            path.isEmpty() -> "The directory should not be empty"
            path.startsWith('/') || path.startsWith('\\') || ':' in path -> "The directory should be relative to the project"
            ".." in path.split('/', '\\') -> "The directory should be inside the project"
            else -> null
        }
    }
}
