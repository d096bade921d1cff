/*
 * Plain read-only record of a component's name, namespace and optional class name.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade

class BladeComponentFromList(
    val name: String,
    val namespace: String,
    val className: String?
)
