package com.lorlalin.plugin_pack

/** Null for an empty string, so callers can go on with `?:`. */
fun String.nullize(): String? = ifEmpty { null }
