// Stand-in for the IntelliJ Platform's UI DSL: `panel { row { cell(...) } }` lays rows out in a
// grid; a PARENT_GRID row puts its cells in the panel's columns, any other row in a line of its own.
package com.intellij.ui.dsl.builder

import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

enum class RowLayout { LABEL_ALIGNED, PARENT_GRID }

class Cell<T : JComponent>(val component: T)

class Row {
    internal val cells = mutableListOf<JComponent>()
    internal var rowLayout = RowLayout.LABEL_ALIGNED

    fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells.add(component) }

    fun layout(rowLayout: RowLayout): Row = apply { this.rowLayout = rowLayout }
}

interface Panel {
    fun row(init: Row.() -> Unit): Row
}

class DialogPanel : JPanel(GridBagLayout())

fun panel(init: Panel.() -> Unit): DialogPanel {
    val rows = mutableListOf<Row>()
    object : Panel {
        override fun row(init: Row.() -> Unit) = Row().apply(init).also { rows.add(it) }
    }.init()
    return DialogPanel().apply {
        rows.forEachIndexed { y, row ->
            fun at(x: Int, width: Int = 1) = GridBagConstraints().apply { gridx = x; gridy = y; gridwidth = width; anchor = GridBagConstraints.WEST }
            if (row.rowLayout == RowLayout.PARENT_GRID) {
                row.cells.forEachIndexed { x, cell -> add(cell, at(x)) }
            } else {
                add(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { row.cells.forEach { add(it) } }, at(0, GridBagConstraints.REMAINDER))
            }
        }
    }
}
