/*
 * Downloads a composer executable through settings.downloadComposer, but only when the settings do
 * not use a globally provided composer. The download runs in a cancellable modal task that writes
 * its result into a captured variable. With global composer, the step returns the initial success
 * with an empty message.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class DownloadComposerStep : InstallationStep {
    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {
        var installationResult: InstallationStepResult = InstallationStepResult.success("")

        if (!settings.useGloballyProvidedComposer) {
            val task = object : Task.Modal(context.project, "Downloading Composer Executable", true) {
                override fun run(indicator: ProgressIndicator) {
                    installationResult = settings.downloadComposer(context)
                    // Cancellation is checked only after downloadComposer returns, so a download
                    // that reports success is still turned into a failure if the user cancelled.
                    if (indicator.isCanceled)
                        installationResult = InstallationStepResult.fail("Installation canceled")
                }

            }
            ProgressManager.getInstance().run(task)
            // On success the message is replaced; a failure is passed through unchanged.
            return if (installationResult.wasSuccess)
                InstallationStepResult.success("Composer downloaded")
            else
                installationResult
        }
        return installationResult
    }
}
