// Stand-in for the IntelliJ Platform's insertion context: the chosen lookup replaces the text
// between [startOffset] and [tailOffset] of [document].
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Document

/**
 * Fixed here; the platform's tail offset follows edits to the document.
 */
class InsertionContext(val document: Document, val startOffset: Int, val tailOffset: Int)
