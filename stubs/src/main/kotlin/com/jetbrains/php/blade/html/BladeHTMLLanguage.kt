// Stand-in for the Blade plug-in's HTML language: asks a Blade file's view provider for its HTML tree.
package com.jetbrains.php.blade.html

import com.intellij.lang.Language

class BladeHTMLLanguage private constructor() : Language("BladeHTML") {
    companion object {
        @JvmField
        val INSTANCE = BladeHTMLLanguage()
    }
}
