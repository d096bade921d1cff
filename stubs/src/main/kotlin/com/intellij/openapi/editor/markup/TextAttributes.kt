// Stand-in for the IntelliJ Platform's text attributes: colors of a highlighting style.
package com.intellij.openapi.editor.markup

import java.awt.Color

class TextAttributes(val foregroundColor: Color? = null, val backgroundColor: Color? = null)
