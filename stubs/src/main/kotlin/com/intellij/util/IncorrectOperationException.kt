// Stand-in for the IntelliJ Platform's refused PSI operation: an unchecked exception.
package com.intellij.util

open class IncorrectOperationException(message: String? = null) : RuntimeException(message)
