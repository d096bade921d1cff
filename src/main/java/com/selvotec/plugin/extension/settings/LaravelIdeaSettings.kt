package com.selvotec.plugin.extension.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.blade.components.BladeComponentManagerChain
import com.selvotec.plugin.blade.components.Laravel7BladeComponentManager
import com.selvotec.plugin.blade.livewire.LivewireComponentManager
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.composer.getAllPackagesInstalled
import com.selvotec.plugin.common.composer.getAllPackagesInstalledFromLock
import com.selvotec.plugin.common.composer.getAllPsrRoots
import com.selvotec.plugin.common.composer.getVendorPath
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.extension.settings.modules.ModuleSystem
import com.selvotec.plugin.extension.settings.modules.config.ProjectConfig
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGenerator
import com.selvotec.plugin.helperCodeGeneration.LaravelHelperCodeGlobalSettings
import com.selvotec.plugin.integrations.terminal.RunConsoleSettings
import com.selvotec.plugin.packages.flux.FluxComponentManager
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.selvotec.plugin.routing.LaravelRoutes

/**
 * The plug-in's per-project settings and the entry point to what it knows about the framework
 * project: its files, its config, its views, packages and versions.
 */
@State(name = "LaravelIdeaSettings", storages = [Storage("laravel-idea.xml")])
class LaravelIdeaSettings(val project: Project) : PersistentStateComponent<LaravelIdeaSettings.State> {
    /**
     * getInstance fetches the project service; the two constants name the composer packages looked
     * up below.
     */
    companion object {
        @JvmStatic
        fun getInstance(project: Project): LaravelIdeaSettings = project.getService(LaravelIdeaSettings::class.java)

        private const val FRAMEWORK_PACKAGE = "laravel/framework"
        private const val LUMEN_PACKAGE = "laravel/lumen-framework"
    }

    /**
     * Serialized to laravel-idea.xml from its public mutable properties; a new field needs a
     * default.
     */
    class State {
        /** Folder of the project's config files, relative to the framework root. */
        var configDirectory: String = "config"

        /** Folder of the application's classes, relative to the framework root. */
        var appDirectory: String = "app"

        /** The `.env` file that `env()` calls read, relative to the framework root. */
        var dotEnvFileLocation: String = ".env"

        /** The project's base controller, whose subclasses are controllers too. */
        var controllersBaseClass: String = "\\App\\Http\\Controllers\\Controller"

        /** Views the user keeps though nothing uses them, by view name. */
        var ignoreUnusedViews: MutableMap<String, Boolean> = mutableMapOf()
        var eloquentService = EloquentServiceSettings()

        var inspections = InspectionsSettings()

        /** What starts a component tag: `x-` as in `<x-alert>`, or `x:`. */
        var bladeComponentTagPrefix: String = "x-"

        /** The code generations' values the user changed (option choices, class suffixes), by key. */
        var codeGeneration: MutableMap<String, String> = mutableMapOf()

        var helperCode = HelperCodeSettings()

        /** How artisan commands run in the Terminal. */
        var runConsole = RunConsoleSettings()
    }

    /**
     * Defaults until loadState runs; with no saved file it stays as is.
     */
    private var settingsState = State()

    override fun getState(): State = settingsState

    /**
     * The state is swapped whole. The getters below read [state] on each call, so they follow the
     * swap.
     */
    override fun loadState(state: State) {
        settingsState = state
    }

    /**
     * The helper objects are created once with this settings object and live as long as it does.
     */
    val config = ProjectConfig(this)

    val moduleSystem = ModuleSystem(this)

    val packages = ProjectPackages(this)

    val views = ViewsSettings()

    /** The framework's `<x-…>` components. */
    val laravel7BladeComponents = Laravel7BladeComponentManager(this)

    /** Every kind of component tag as one manager (Livewire's while the project requires it); null when Blade is off. */
    val bladeComponentManager: BladeComponentManager?
        get() = BladeSettings.getInstance(project)?.let {
            // Livewire is only part of the chain while its package is enabled; otherwise
            // listOfNotNull drops it.
            val livewire = getPackageIfEnabled<LivewireSettings>(this)?.let { LivewireComponentManager(this, it) }
            // The managers are asked in this order: framework components first, then Flux, then
            // Livewire.
            BladeComponentManagerChain(this, listOfNotNull(laravel7BladeComponents, FluxComponentManager(this), livewire))
        }

    /** The tag of named slots: `x-slot`. */
    val bladeComponentSlotTag: String get() = state.bladeComponentTagPrefix + "slot"

    val routes = LaravelRoutes(this)

    val facades = ProjectFacades(this)

    val codeGeneration = ProjectCodeGeneration(this)

    private var builtDynamicConfig: LaravelIdeaDynamicConfig? = null

    /**
     * What the packages, Blade and JS add, built once on first use. It is kept before finishSetup,
     * which reads it back through [updateCodeGenerations].
     */
    val dynamicConfig: LaravelIdeaDynamicConfig
        /**
         * Synchronized so it is built only once. It is stored before finishSetup, so a same-thread
         * read from inside finishSetup gets this instance instead of starting a second build. If
         * init throws, nothing is stored and the next read tries again.
         */
        @Synchronized get() = builtDynamicConfig ?: LaravelIdeaDynamicConfig().also {
            it.init(this)
            builtDynamicConfig = it
            it.finishSetup(this)
        }

    /** The code generations offered: the dynamic config's, taken when it is finished. */
    var codeGenerations: List<CodeGenerationSettings> = emptyList()
        /**
         * Set only through updateCodeGenerations.
         */
        private set

    fun updateCodeGenerations() {
        // toList copies, so later changes to the dynamic config's list do not show until the next
        // update.
        codeGenerations = dynamicConfig.codeGenerations.toList()
    }

    /** The code generation of [id], e.g. `createBladeComponent`; [dynamicConfig] is read first, so that it is finished. */
    fun getCodeGenerationSettings(id: String): CodeGenerationSettings? = dynamicConfig.let { codeGenerations.firstOrNull { it.id == id } }

    val phpIndex: PhpIndex get() = PhpIndex.getInstance(project)

    /**
     * Read through [state], so it follows a state swapped in by loadState.
     */
    val eloquentService: EloquentServiceSettings get() = state.eloquentService

    val inspections: InspectionsSettings get() = state.inspections

    val helperCode: HelperCodeSettings get() = state.helperCode

    fun personalSettings(): LaravelIdeaPersonalSettings = project.getService(LaravelIdeaPersonalSettings::class.java)

    /**
     * What opening the project sets up: the framework info is read again and, with [configure], the
     * helper code is written (a Qodana run passes false and writes it itself).
     */
    fun afterProjectOpen(configure: Boolean = true) {
        // Sent on every open, before the helper code is written.
        project.messageBus.syncPublisher(LaravelInfoChanged.TOPIC).changed()
        if (configure && enabled()) afterConfigurationTask()
    }

    /** Once the project is configured (a Qodana run calls it too): writes the helper code where it is on, globally and here. */
    fun afterConfigurationTask() {
        // A missing global settings instance counts as off; both the global and personal switches
        // must be on.
        if (LaravelHelperCodeGlobalSettings.getInstance()?.generateHelperCode == true && personalSettings().helperCode.generateHelperCode) {
            HelperCodeGenerator(this).generate()
        }
    }

    /** The namespace that composer.json maps to the app folder, with its leading `\`; `\App` when none does. */
    val appNamespaceFqn: String
        get() = getProjectFile("composer.json")?.let { getAllPsrRoots(it)[state.appDirectory.trim('/')] } ?: "\\App"

    /**
     * The framework's version: composer.lock's `laravel/framework`, else the composer.json constraint;
     * a Lumen application has `laravel/lumen-framework` instead.
     */
    val frameworkVersion: FrameworkVersion
        get() {
            // Lumen projects are read under Lumen's package name, never the framework's.
            val name = if (isLumen) LUMEN_PACKAGE else FRAMEWORK_PACKAGE
            // The locked version comes first, since it is what is installed.
            val lock = getProjectFile("composer.lock")?.let { getAllPackagesInstalledFromLock(it)[name] }
            // 0 when neither file gives a version; every version check then returns false.
            return FrameworkVersion(lock ?: getProjectFile("composer.json")?.let { getAllPackagesInstalled(it)[name] } ?: 0)
        }

    /** A Lumen application: composer.json requires Lumen rather than the full framework. */
    val isLumen: Boolean
        get() = getProjectFile("composer.json")?.let { LUMEN_PACKAGE in getAllPackagesInstalled(it) } == true

    /** The framework root: the project folder. */
    private val rootDir: VirtualFile? get() = project.baseDir

    /** While the new-project wizard writes the project's files, it is not a framework project yet. */
    @Volatile
    private var installing = false

    fun startInstalling() {
        // Volatile, because enabled() may read this from another thread.
        installing = true
    }

    fun stopInstalling() {
        installing = false
    }

    /** The framework root's path: where a terminal for artisan starts. */
    val projectPath: String? get() = rootDir?.path

    /** A framework project has its artisan script or requires the framework in composer.json. */
    fun enabled(): Boolean {
        // The install flag is checked first, so a project being created reads as disabled even
        // once artisan exists.
        if (installing) return false
        // An artisan script alone is enough.
        if (getProjectFile("artisan") != null) return true
        val composerJson = getProjectFile("composer.json") ?: return false
        val text = VfsUtilCore.loadText(composerJson)
        // A plain text search: any quoted `"illuminate/` package name anywhere in the file counts.
        return text.contains("\"laravel/framework\"") || text.contains("\"illuminate/")
    }

    /**
     * The negation of enabled(), with the same file reads.
     */
    fun disabled(): Boolean = !enabled()

    /** A package developed on its own has no artisan script of an application. */
    fun isLaravelPackage(): Boolean = getProjectFile("artisan") == null

    /** The vendor folder, relative to the framework root and ending with `/`. */
    val vendorPathDir: String
        get() = getProjectFile("composer.json").getVendorPath() + "/"

    /** A file by its path relative to the framework root; `""` is the root, a leading `/` is allowed. */
    fun getProjectFile(path: String): VirtualFile? {
        val root = rootDir ?: return null
        // Leading slashes are dropped, so `/` and `""` both give the root.
        val relative = path.trimStart('/')
        return if (relative.isEmpty()) root else root.findFileByRelativePath(relative)
    }

    /** The file system that absolute paths (from logs, traces) are looked up in. */
    val fileSystem: VirtualFileSystem? get() = LocalFileSystem.getInstance()

    /**
     * Null when the file is missing or has no PSI file.
     */
    fun getProjectPsiFile(path: String): PsiFile? =
        getProjectFile(path)?.let { PsiManager.getInstance(project).findFile(it) }

    /** The path of a file relative to the framework root, or null for a file outside it. */
    fun getInProjectPath(file: VirtualFile): String? {
        val root = rootDir ?: return null
        // Null when [file] is not under the root.
        return VfsUtilCore.getRelativePath(file, root)
    }

    fun getInProjectPath(element: PsiElement): String? {
        // originalFile maps a completion copy to the file on disk; an element with no file gives
        // null.
        val file = element.containingFile?.originalFile?.virtualFile ?: return null
        return getInProjectPath(file)
    }
}
