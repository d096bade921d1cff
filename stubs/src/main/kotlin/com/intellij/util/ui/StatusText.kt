// Stand-in for the IntelliJ Platform's status text: the text a component shows when it has nothing
// else to show.
package com.intellij.util.ui

class StatusText {
    var text: String = ""
}
