// Stand-in for the IntelliJ Platform's exception of a PSI edit that cannot be made.
package com.intellij.util

class IncorrectOperationException(message: String? = null) : RuntimeException(message)
