package com.selvotec.plugin.common

/**
 * The pattern is anchored at the start. getFirstWord trims first, so ` save` gives `save`.
 */
private val leadingIdentifier = Regex("^[A-Za-z_][A-Za-z0-9_]*")

/** The identifier a text starts with: `save(1)` gives `save`; empty when it starts otherwise. */
fun String.getFirstWord(): String = leadingIdentifier.find(trim())?.value.orEmpty()
