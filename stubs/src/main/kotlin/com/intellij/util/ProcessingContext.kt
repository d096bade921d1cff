// Stand-in for the IntelliJ Platform's processing context: passed to providers, none of which keeps data in it.
package com.intellij.util

class ProcessingContext
