package com.selvotec.plugin.wizard

import com.jetbrains.php.composer.execution.ComposerExecution
import com.jetbrains.php.composer.execution.phar.PharComposerExecution

/** This execution with the downloaded composer.phar at [path]; a global composer stays as it is. */
fun ComposerExecution.addPharDownloadPath(path: String): ComposerExecution =
    if (this is PharComposerExecution) PharComposerExecution(interpreterId, path, false) else this

/** The peer's listener by its simple name, which Kotlin does not take from a supertype interface. */
typealias SettingsListener = com.intellij.platform.ProjectGeneratorPeer.SettingsListener
