package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Splits a log line that has a JSON-encoded exception appended at the end.
 *
 * A log line looks like:
 * ```
 * [2024-01-15 yyy] local.ERROR: Exception message {"exception":"[object] ..."}
 * ```
 *
 * The line is split at the point where a **valid** JSON object occurs at the end.
 * The JSON is required to contain an `"exception"` key (deserialised via [LogJsonException]).
 */
object LogJsonSplitter {

    /**
     * Result of splitting a log line.
     *
     * @param message The text before the JSON part.
     * @param json    The parsed JSON object.
     */
    data class SplitResult(
        val message: String,
        val json: LogJsonException
    )

    /**
     * JSON object appended to exception entries.
     *
     * Only the `"exception"` key is a named property; [unknown] is not
     * part of the generated serial form.
     */
    @Serializable
    data class LogJsonException(
        val exception: String,
        @Transient
        val unknown: Map<String, JsonElement> = emptyMap(),
    )

    private val json = Json {
        /**
         * Keys other than the ones the deserializer handles are rejected rather than skipped.
         */
        ignoreUnknownKeys = false
        isLenient = true
        coerceInputValues = true
    }

    private val deserializer = ExceptionJsonSerializer()

    /**
     * Attempts to split [text] into a message and a JSON object.
     *
     * The algorithm finds the first `{` that begins a valid JSON object.
     * Everything before it is the message.
     * The JSON must deserialise as [LogJsonException] (i.e. must contain
     * an `"exception"` key).
     *
     * @return [SplitResult] on success, or `null` if no valid JSON found.
     */
    fun split(text: String): SplitResult? {
        // Trimming first lets trailing whitespace pass the closing-brace check.
        val trimmed = text.trim()

        // Fast path: must end with }
        if (!trimmed.endsWith("}")) return null

        // Try every `{` position from left to right.
        // The first one that produces a valid JSON object (parsed as
        // LogJsonException) wins — it is the JSON suffix.
        var braceIdx = trimmed.indexOf('{')
        if (braceIdx == -1) return null

        // Each later brace is retried when an earlier one fails, so braces inside the message text
        // are skipped; the shortest message whose suffix parses wins.
        while (braceIdx != -1) {
            val jsonCandidate = trimmed.substring(braceIdx)
            val exception = parseJson(jsonCandidate)
            if (exception != null) {
                // The message keeps everything before the winning brace, trimmed, and may be empty
                // when the line starts with the JSON.
                val message = trimmed.substring(0, braceIdx).trim()
                return SplitResult(message, exception)
            }
            braceIdx = trimmed.indexOf('{', braceIdx + 1)
        }

        return null
    }

    /**
     * Tries to parse [text] as a [LogJsonException].
     *
     * Returns the deserialised object on success, or `null` when
     * deserialisation fails.
     */
    private fun parseJson(text: String): LogJsonException? {
        return try {
            // Pre-process: escape raw newlines inside JSON string values
            // to produce valid JSON
            val cleaned = escapeNewlinesInJsonStrings(text.trim())
            json.decodeFromString(deserializer, cleaned)
        } catch (_: SerializationException) {
            null
        }
    }

    /**
     * Escapes raw newline characters (`\n`, `\r`) that appear inside
     * JSON string values so the JSON becomes parseable.
     *
     * Multi-line exception strings contain raw `\n` characters inside JSON
     * string values, which is invalid JSON.
     * These raw newlines are escaped to `\n` sequences before parsing.
     *
     * Walks the string character-by-character, tracking whether we are
     * inside a JSON string value or outside one.  A quote is considered
     * escaped when preceded by an odd number of backslashes.  Every
     * other character is transferred through unchanged.
     */
    private fun escapeNewlinesInJsonStrings(input: String): String {
        val sb = StringBuilder()
        var inString = false
        var escaped = false
        for (ch in input) {
            when {
                ch == '\n' -> {
                    // Only newlines inside a string are rewritten; those between tokens are left
                    // as whitespace, which the parser accepts.
                    if (inString) sb.append("\\n") else sb.append(ch)
                    escaped = false
                }
                ch == '\r' -> {
                    if (inString) sb.append("\\r") else sb.append(ch)
                    escaped = false
                }
                ch == '"' -> {
                    sb.append(ch)
                    // A quote toggles string state only when unescaped, so a quote preceded by an
                    // odd run of backslashes stays inside the string.
                    if (!escaped) inString = !inString
                    escaped = false
                }
                ch == '\\' -> {
                    sb.append(ch)
                    // Toggling rather than setting makes a double backslash cancel out, so the
                    // quote in a value ending with two backslashes still closes the string.
                    escaped = !escaped
                }
                else -> {
                    sb.append(ch)
                    escaped = false
                }
            }
        }
        return sb.toString()
    }
}
