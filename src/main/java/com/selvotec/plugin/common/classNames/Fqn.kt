package com.selvotec.plugin.common.classNames

/** A fully qualified class name, with its leading `\`. */
data class Fqn(val value: String)
