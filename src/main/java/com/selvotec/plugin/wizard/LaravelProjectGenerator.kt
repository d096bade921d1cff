/*
 * Creates a new Laravel project by running a fixed sequence of installation steps against the
 * chosen directory. It then refreshes plugin state and reports the outcome. generateProject marks
 * the settings as installing, configures packages and runs the steps in order until one fails. The
 * installing flag is cleared in a finally block, whether the steps succeed, fail or throw.
 * Afterwards the plugin's indexes are rebuilt, and a success or warning notification links to the
 * installation log.
 */
package com.selvotec.plugin.wizard

import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.util.indexing.FileBasedIndex
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.blade.sections.BladeChildTargetsSearch
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.methodsMeta.MethodsMeta
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.facades.LaravelContainerStrings
import com.selvotec.plugin.routing.LaravelRoutes
import com.selvotec.plugin.views.usages.PhpViewUsages
import com.selvotec.plugin.wizard.installation.ArtisanCommandsInstall
import com.selvotec.plugin.wizard.installation.ComposerAdditionalPackagesInstall
import com.selvotec.plugin.wizard.installation.ComposerCleanupStep
import com.selvotec.plugin.wizard.installation.ComposerCreateProject
import com.selvotec.plugin.wizard.installation.DownloadComposerStep
import com.selvotec.plugin.wizard.installation.InitializeGitStep
import com.selvotec.plugin.wizard.installation.InstallationContext
import com.selvotec.plugin.wizard.installation.InstallationLog
import com.selvotec.plugin.wizard.installation.InstallationStep
import com.selvotec.plugin.wizard.installation.InstallationStepResult
import icons.LaravelIcons
import javax.swing.Icon

class LaravelProjectGenerator : WebProjectTemplate<LaravelProjectGeneratorSettings>() {

  /**
   * Created on first use and reused afterwards. Steps run in this list order, and each runs only
   * after the previous one succeeded.
   */
  private val installationSteps = lazy {
    listOf<InstallationStep>(
        DownloadComposerStep(),
        ComposerCreateProject(),
        ComposerAdditionalPackagesInstall(),
        ArtisanCommandsInstall(),
        ComposerCleanupStep(),
        InitializeGitStep(),
    )
  }

  override fun getDescription(): String = "Let's install Laravel"

  override fun getName(): String = "Laravel"

  override fun getId(): String = "Laravel"

  override fun getIcon(): Icon = LaravelIcons.laravel

  override fun createPeer(): ProjectGeneratorPeer<LaravelProjectGeneratorSettings> = LaravelProjectGeneratorPeer(
      LaravelProjectPackages()
  )

  override fun generateProject(
      project: Project,
      baseDir: VirtualFile,
      settings: LaravelProjectGeneratorSettings,
      module: Module
  ) {
    // startInstalling is paired with stopInstalling in the finally block, so the flag is cleared
    // even when a step throws.
    val laravelSettings = LaravelIdeaSettings.getInstance(project)
    laravelSettings.startInstalling()

    // Stays a success only when the step list is empty; otherwise it holds the last step's result,
    // or a failure when a step threw.
    var installationResult = InstallationStepResult.success("Nothing is installed")

    // Collects every step's message, and the notification's "Show Log" action opens it.
    val log = InstallationLog(project)

    try {
      val context = InstallationContext(project, baseDir, module)

      // Package configuration happens once, before the first step runs.
      settings.configurePackages()

      // The loop stops at the first unsuccessful result and leaves it in installationResult. For
      // example, if the third step fails, the last three steps are skipped.
      for (step in installationSteps.value) {
        installationResult = step.install(context, settings, log)
        log.log(installationResult.message)

        if (installationResult.wasSuccess) continue

        break
      }
    } catch (e: Exception) {
      // The failure is recorded before rethrowing so that the notification in finally reports it.
      // The exception still propagates to the caller.
      installationResult = InstallationStepResult.fail("Project generation was aborted", exception = e)
      throw e
    } finally {
      laravelSettings.stopInstalling()

      // The first block reloads the settings state and requests the index rebuild, and the second
      // shows the notification. Both capture installationResult as a variable, so they see
      // whatever value it holds when they run.
      runSmartAndThenUi(
          laravelSettings,
          {
            laravelSettings.afterProjectOpen()
            requestIndexRebuild()
          },
          {
            if (installationResult.wasSuccess) {
              showNotificationInfo(
                  project,
                  "Project generation completed!",
                  "Laravel is installed",
                  listOf(NotificationAction("Show Log") { log.open() })
              )
            } else {
              showNotificationWarning(
                  project,
                  "Project generation failed!",
                  installationResult.message,
                  listOf(NotificationAction("Show Log") { log.open() })
              )
            }
          }
      )
    }
  }

  /**
   * Marks each listed file-based index for rebuild so that its data is recomputed over the newly
   * installed project files.
   */
  private fun requestIndexRebuild() {
    val indexKeyList = listOf(
        LaravelContainerStrings.INDEX_KEY,
        PhpViewUsages.INDEX_KEY,
        AutoDiscoveryPolicies.INDEX_KEY,
        BladeChildTargetsSearch.INDEX_KEY,
        CustomMethods.INDEX_KEY,
        MethodsMeta.INDEX_KEY,
        LaravelRoutes.INDEX_KEY,
    )

    val fileBasedIndex = FileBasedIndex.getInstance()
    for (key in indexKeyList) {
      fileBasedIndex.requestRebuild(key)
    }
  }
}
