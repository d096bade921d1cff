// Stand-in for the IntelliJ Platform's lookup presentation: what a lookup item shows.
package com.intellij.codeInsight.lookup

import javax.swing.Icon

class LookupElementPresentation {
    var itemText: String? = null
    var tailText: String? = null
    var typeText: String? = null
    var icon: Icon? = null
}
