// Stand-in for the Blade plug-in's language: the language of a Blade file and of its HTML tree.
package com.jetbrains.php.blade

import com.intellij.lang.Language

class BladeLanguage private constructor() : Language("Blade") {
    companion object {
        @JvmField
        val INSTANCE = BladeLanguage()
    }
}
