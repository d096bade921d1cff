// Stand-in for the IntelliJ Platform's validation result: the error message and the field it is about.
package com.intellij.openapi.ui

import javax.swing.JComponent

/**
 * The component is dropped here; the platform's keeps it to mark that field.
 */
class ValidationInfo(@JvmField val message: String, component: JComponent?) {
    constructor(message: String) : this(message, null)
}
