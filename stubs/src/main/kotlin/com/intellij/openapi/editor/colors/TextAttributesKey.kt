// Stand-in for the IntelliJ Platform's text attribute key: names a highlighting style.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(externalName: String) {
    companion object {
        @JvmStatic
        fun createTextAttributesKey(externalName: String) = TextAttributesKey(externalName)
    }
}
