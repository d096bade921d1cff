/*
 * Three installation steps, each starting an external process through runProcessStep: composer
 * create-project into a hidden folder whose contents are then moved up, composer require of the
 * collected packages, and git init. The last two return a success without running anything when
 * they have nothing to do. Both composer steps fail at once when settings.composerExecution is
 * null.
 */
package com.selvotec.plugin.wizard.installation

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings
import java.io.File

/** `composer create-project` into a folder inside the project folder (which holds the IDE's files), then moved up. */
class ComposerCreateProject : InstallationStep {
    override fun install(context: InstallationContext, settings: LaravelProjectGeneratorSettings, log: InstallationLog): InstallationStepResult {
        val composer = settings.composerExecution ?: return InstallationStepResult.fail("Composer Executor is not configured")
        val baseDir = File(context.baseDir.path)
        val target = File(baseDir, TARGET)
        // The extra arguments are split on single spaces, so each word becomes its own argument
        // after the target folder name.
        val arguments = listOf("create-project", settings.getCorePackageName(), TARGET) + settings.getCorePackageArguments().split(" ")
        val result = runProcessStep(context, "composer create-project", log) {
            composer.createProcessHandler(context.project, baseDir.path, arguments)
        }
        // Moves each top-level entry by renaming it. all stops at the first rename that fails, and
        // a folder with no entries counts as moved.
        val moved = result.wasSuccess && target.listFiles().orEmpty().all { it.renameTo(File(baseDir, it.name)) }
        // Removed in every case, taking any entries that did not move with it.
        target.deleteRecursively()
        // A failed process keeps its own result; only a successful run whose move failed is
        // replaced by the move error.
        return if (moved || !result.wasSuccess) result else InstallationStepResult.fail("Cannot move the created files into the project folder")
    }
}

private const val TARGET = ".laravel-create-project"

/** `composer require` of the chosen packages' composer packages. */
class ComposerAdditionalPackagesInstall : InstallationStep {
    override fun install(context: InstallationContext, settings: LaravelProjectGeneratorSettings, log: InstallationLog): InstallationStepResult {
        val packages = settings.listComposerPackages()
        if (packages.isEmpty()) return InstallationStepResult.success("No additional packages")
        val composer = settings.composerExecution ?: return InstallationStepResult.fail("Composer Executor is not configured")
        return runProcessStep(context, "composer require", log) {
            composer.createProcessHandler(context.project, context.baseDir.path, listOf("require") + packages)
        }
    }
}

/** `git init` in the project folder, when chosen. */
class InitializeGitStep : InstallationStep {
    override fun install(context: InstallationContext, settings: LaravelProjectGeneratorSettings, log: InstallationLog): InstallationStepResult {
        if (!settings.initGit) return InstallationStepResult.success("No Git repository")
        return runProcessStep(context, "git init", log) {
            KillableColoredProcessHandler(GeneralCommandLine("git", "init").withWorkDirectory(context.baseDir.path))
        }
    }
}
