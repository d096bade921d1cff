/*
 * Finds the project's Docker Compose file, parses it as YAML and turns its database services into
 * connection configs. getConnectionInfos runs the steps in order: locate the compose file, resolve
 * it to a YAMLFile, load variables, then pass both to DockerComposeParsingUtil. Variables come
 * first from env files beside the compose file and then from the compose file itself. A missing
 * file, a missing parent or a non-YAML PSI file gives an empty list.
 */
package com.selvotec.plugin.integrations.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import org.jetbrains.yaml.psi.YAMLFile

class DockerComposeDatabaseConnectionProvider : DatabaseConnectionProvider {
    /**
     * Used only when no env file paths are extracted from the compose file. Paths are resolved
     * relative to the compose file's directory.
     */
    private val defaultEnvFiles = listOf(".docker.env", ".env")

    override fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig> {
        val settings = LaravelIdeaSettings.getInstance(project)
        val composeFile = findComposeFile(settings) ?: return emptyList()
        val composeFileDir = composeFile.parent ?: return emptyList()

        val yamlFile = PsiManager.getInstance(settings.project).findFile(composeFile) as? YAMLFile
            ?: return emptyList()

        val envVars = loadEnvVars(yamlFile, composeFileDir)

        return DockerComposeParsingUtil.extractDatabaseServices(yamlFile, envVars)
    }

    private fun findComposeFile(settings: LaravelIdeaSettings): VirtualFile? {
        // When two names tie on path length, minByOrNull keeps the first, so names earlier in this
        // list win.
        val names = listOf("docker-compose.yml", "docker-compose.yaml", "compose.yml", "compose.yaml")

        // The shortest path wins, i.e. the compose file nearest to the project root
        return names.mapNotNull { name ->
            FilenameIndex.getVirtualFilesByName(name, true, ProjectScope.getProjectScope(settings.project))
                .minByOrNull { it.path.length }
        }.minByOrNull { it.path.length }
    }

    private fun loadEnvVars(yamlFile: YAMLFile, composeFileDir: VirtualFile): Map<String, String> {
        val envFiles = DockerComposeParsingUtil.extractEnvFilePaths(yamlFile).ifEmpty { defaultEnvFiles }
        val envVars = mutableMapOf<String, String>()

        for (fileRelPath in envFiles) {
            val envFile = composeFileDir.findFileByRelativePath(fileRelPath) ?: continue
            // A file that fails to read or parse is skipped. Keys from later files overwrite
            // earlier ones.
            runCatching {
                val text = String(envFile.contentsToByteArray(), Charsets.UTF_8)
                envVars.putAll(DotEnvParser.parse(text))
            }
        }

        // Extraction is given the file-loaded values, and its results overwrite any keys of the
        // same name.
        envVars.putAll(DockerComposeParsingUtil.extractAllEnvironmentVars(yamlFile, envVars))
        return envVars
    }
}
