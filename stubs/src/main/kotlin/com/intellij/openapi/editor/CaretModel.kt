// Stand-in for the IntelliJ Platform's caret model: the one caret's offset.
package com.intellij.openapi.editor

class CaretModel(val offset: Int)
