// Stand-in for the IntelliJ Platform's lazily computed value.
package com.intellij.openapi.util

import java.util.function.Supplier

abstract class NotNullLazyValue<T : Any> : Supplier<T> {
    companion object {
        @JvmStatic
        fun <T : Any> createValue(supplier: Supplier<T>): NotNullLazyValue<T> = object : NotNullLazyValue<T>() {
            private val computed by lazy { supplier.get() }
            override fun getValue(): T = computed
        }
    }

    abstract fun getValue(): T

    override fun get(): T = getValue()
}
