package com.selvotec.plugin

/** Framework classes that the plug-in looks up in the project's index. */
object FrameworkClasses {
    /**
     * Written with a leading backslash, the fully qualified form PHP class names take in the
     * index.
     */
    const val serviceProvider = "\\Illuminate\\Support\\ServiceProvider"
}
