// Stand-in for the IntelliJ Platform's processing context: a scratch map passed to providers.
package com.intellij.util

class ProcessingContext {
    private val values = HashMap<Any, Any?>()
    fun get(key: Any): Any? = values[key]
    fun put(key: Any, value: Any?) {
        values[key] = value
    }
}
