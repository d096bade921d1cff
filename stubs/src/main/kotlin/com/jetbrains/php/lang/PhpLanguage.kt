// Stand-in for the PHP plug-in's language: the id "PHP" that PHP files and their elements carry.
package com.jetbrains.php.lang

import com.intellij.lang.Language

class PhpLanguage private constructor() : Language("PHP") {
    companion object {
        @JvmField
        val INSTANCE = PhpLanguage()
    }
}
