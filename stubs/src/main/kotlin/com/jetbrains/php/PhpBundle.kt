// Stand-in for the PHP plug-in's message bundle: the messages the plug-in shows, by key.
package com.jetbrains.php

object PhpBundle {
    private val messages = mapOf(
        "remote.interpreter.can.t.be.executed.please.enable.the.php.remote.interpreter.plugin" to
            "Remote interpreter can't be executed. Please enable the PHP Remote Interpreter plugin.",
    )

    @JvmStatic
    fun message(key: String, vararg params: Any): String = messages[key] ?: key
}
