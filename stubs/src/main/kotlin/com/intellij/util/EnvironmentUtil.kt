// Stand-in for the IntelliJ Platform's environment: what the IDE's processes inherit; the launcher may add to it.
package com.intellij.util

import java.util.concurrent.ConcurrentHashMap

object EnvironmentUtil {
    private val environment: MutableMap<String, String> = ConcurrentHashMap(System.getenv())

    /**
     * This map can be changed, unlike the platform's, which is read-only.
     */
    @JvmStatic
    fun getEnvironmentMap(): MutableMap<String, String> = environment
}
