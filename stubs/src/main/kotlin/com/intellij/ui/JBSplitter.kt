// Stand-in for the IntelliJ Platform's splitter: a Swing split pane; the proportion key is where the
// host would keep the user's divider position between runs, which the stand-in does not store.
package com.intellij.ui

import javax.swing.JComponent
import javax.swing.JSplitPane

open class JBSplitter(vertical: Boolean, proportion: Float) :
    JSplitPane(if (vertical) VERTICAL_SPLIT else HORIZONTAL_SPLIT) {
    init {
        resizeWeight = proportion.toDouble()
    }

    var firstComponent: JComponent?
        get() = leftComponent as JComponent?
        set(value) = setLeftComponent(value)

    var secondComponent: JComponent?
        get() = rightComponent as JComponent?
        set(value) = setRightComponent(value)

    fun setAndLoadSplitterProportionKey(key: String) {}
}
