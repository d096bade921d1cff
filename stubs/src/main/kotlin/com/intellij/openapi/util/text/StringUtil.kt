// Stand-in for the IntelliJ Platform's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
    @JvmStatic
    fun notNullize(s: String?): String = s ?: ""
}
