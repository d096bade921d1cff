package com.selvotec.plugin.common

/**
 * Property form of [getNormalizedNamespace]. It lives in its own file because in Namespaces.kt its
 * getter would have the same JVM signature as that function.
 */
val String.normalizedNamespace: String get() = getNormalizedNamespace()
