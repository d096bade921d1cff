// Stand-in for the IntelliJ Platform's screen point relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class RelativePoint(val component: Component, val point: Point)
