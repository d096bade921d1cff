/*
 * Deletes a composer.phar left in the project base directory. If the file is absent, cleanup
 * counts as successful. Otherwise the delete runs inside a write command. The step's success or
 * failure follows the boolean that runWriteCommand returns.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.openapi.vfs.VirtualFileUtil
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import com.lorlalin.plugin_pack.exceptions.SomethingWentWrong

class ComposerCleanupStep : InstallationStep {
    override fun install(
        context: InstallationContext,
        settings: LaravelProjectGeneratorSettings,
        log: InstallationLog
    ): InstallationStepResult {
        val composerFile = VirtualFileUtil.findFile(context.baseDir, "composer.phar")
            ?: return InstallationStepResult.success("Cleanup completed")
        val deleteResult = runWriteCommand(context.project, "Deleting composer.phar") {
            try {
                // The null requestor is passed straight to VirtualFile.delete.
                composerFile.delete(null)
            } catch (e: Exception) {
                // Any exception from the delete is rethrown as SomethingWentWrong with the
                // original message appended, instead of being turned into a failed step result.
                throw SomethingWentWrong.make(
                    "Failed to cleanup installation",
                    "Failed to delete composer.phar: ${e.message}"
                )
            }

        }
        return if (deleteResult)
            InstallationStepResult.success("Project installation cleanup completed")
        else
            InstallationStepResult.fail("Failed to cleanup installation", -1)
    }
}
