package com.lorlalin.plugin_pack

/** Null for an empty string, so callers can chain `?:` and `?.let` on "nothing given". */
fun String?.nullize(): String? = if (isNullOrEmpty()) null else this
