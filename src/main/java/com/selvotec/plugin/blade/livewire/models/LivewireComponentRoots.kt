package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.lorlalin.plugin_pack.strings.clearFileName
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltPackage
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** One place Livewire finds components in: a class namespace or a view folder. */
interface LivewireComponentRoot {
    /** The component names, `pkg::` first where the root has a namespace. */
    fun getAllComponents(): List<String>

    /** The class or files of component [name] when the root serves [namespace] ("" for none). */
    fun getComponentSources(namespace: String, name: String): List<PsiElement>

    /**
     * This gives the component name of a class FQN, or null when the class lies outside this root.
     */
    fun getComponentNameFromFqn(fqn: String): String?

    /** The component of the view at the project-relative [viewPath]. */
    fun getComponentNameFromViewFile(viewPath: String): String?
}

/** All the roots as one; the names are a property here, so this is no [LivewireComponentRoot]. */
class LivewireComponentRoots(private val roots: List<LivewireComponentRoot>) {
    /**
     * Two roots can give the same name, so it is listed once.
     */
    val allComponents: List<String> get() = roots.flatMap { it.getAllComponents() }.distinct()

    /**
     * Sources from every root are kept, so one name can yield classes and files together.
     */
    fun getComponentSources(namespace: String, name: String): List<PsiElement> =
        roots.flatMap { it.getComponentSources(namespace, name) }

    /**
     * The first root that knows the name wins, so the order built in getRoots decides.
     */
    fun getComponentNameFromFqn(fqn: String): String? = roots.firstNotNullOfOrNull { it.getComponentNameFromFqn(fqn) }

    fun getComponentNameFromViewFile(viewPath: String): String? =
        roots.firstNotNullOfOrNull { it.getComponentNameFromViewFile(viewPath) }
}

object LivewireComponentRootsFetch {
    /**
     * The roots `config/livewire.php` gives (`class_namespace`, `view_path`, `component_namespaces`),
     * else the framework's defaults: `App\Livewire` (`App\Http\Livewire` before 3.x) and
     * `resources/views/livewire`; then Volt's mounted folders.
     */
    fun getRoots(settings: LaravelIdeaSettings, livewireSettings: LivewireSettings): LivewireComponentRoots {
        // Slashes are trimmed from the config directory, so `/config/` gives
        // `config/livewire.php`. With no file, every setting takes its default.
        val config = settings.getProjectPsiFile("${settings.state.configDirectory.trim('/')}/livewire.php")
        // These are the `key => value` pairs at any depth in the file; value() takes the first
        // pair with the key.
        val entries = config?.let { PsiTreeUtil.findChildrenOfType(it, ArrayHashElement::class.java) }.orEmpty()
        fun value(key: String) = entries.firstOrNull { it.key.getStaticStringValue() == key }?.value

        // Single-quoted PHP keeps `\\` as written.
        val classNamespace = value("class_namespace").getStaticStringValue()?.replace("\\\\", "\\")
            ?: (settings.appNamespaceFqn + if (livewireSettings.livewireVersion.hasV3Structure()) "\\Livewire" else "\\Http\\Livewire")
        // A missing value, or one projectPath cannot read, falls back to the views folder's
        // `livewire`.
        val viewPath = projectPath(value("view_path")) ?: "${settings.views.defaultViewsPath}/livewire"
        // Entries without a string key or a readable path are skipped, not treated as errors.
        val namespaced = (value("component_namespaces") as? ArrayCreationExpression)?.hashElements?.mapNotNull { entry ->
            val namespace = entry.key.getStaticStringValue() ?: return@mapNotNull null
            LivewireViewPathRoot(settings, namespace, projectPath(entry.value) ?: return@mapNotNull null)
        }.orEmpty()
        // The folders Volt mounts hold components named as in the view path.
        val volt = getPackageIfEnabled<LivewireVoltPackage>(settings)?.roots.orEmpty().filter { it != viewPath }.map { LivewireViewPathRoot(settings, "", it) }
        // The order is class namespace, main view path, namespaced roots, then Volt. The
        // first-match lookups depend on it.
        return LivewireComponentRoots(
            listOf(LivewireClassNamespaceRoot(settings, "", classNamespace), LivewireViewPathRoot(settings, "", viewPath)) + namespaced + volt
        )
    }
}

/**
 * These map helper names to project folders; `base_path` adds nothing before the `/`.
 */
private val pathHelpers = mapOf("resource_path" to "resources", "base_path" to "", "app_path" to "app")

/** A folder as a project path: a literal, or one of the framework's path helpers with a literal (`resource_path('views/x')`). */
fun projectPath(element: PsiElement?): String? {
    // Anything but a function call is read as a plain string literal.
    if (element !is FunctionReference) return element.getStaticStringValue()?.clearFileName()
    // Any other function gives null, so the caller's default applies.
    val base = pathHelpers[element.name] ?: return null
    // With no argument, the path is the helper's folder plus `/`, e.g. `resources/`, before
    // clearFileName.
    return "$base/${element.parameters.firstOrNull().getStaticStringValue().orEmpty()}".clearFileName()
}
