package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.jetbrains.php.blade.BladeLanguage
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.createProjectFileAndOpen
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.BladeComponentTypeOption
import com.selvotec.plugin.generation.models.settings.fileGenerations.BladeComponentCodeGenerationSettings

/**
 * Writes a Blade component as the framework's `make:component` does: the class under
 * `View\Components`, the view under `<views>/components`, or both, by the chosen type. The name
 * may be a class name (`Forms/AlertBanner`) or a tag name (`forms.alert-banner`); both give the
 * class `Forms\AlertBanner` and the view `components.forms.alert-banner`.
 */
class BladeComponentCodeGenerator(
    generationClassName: GenerationClassName,
    generationSettings: BladeComponentCodeGenerationSettings,
    settings: LaravelIdeaSettings,
) : FileTemplateCodeGenerator(
    GenerationClassName(parts(generationClassName.className).joinToString("/") { studly(it) }, generationClassName.options),
    generationSettings,
    settings,
) {
    // The single option is the component type, and a value from the dialog wins over the stored
    // one. `single()` throws unless there is exactly one option.
    private val type = generationSettings.options.single().let { optionValue(it.id) ?: it.getCurrentValue(settings) }

    // Built from the name as typed, before studly casing, so a tag-style name keeps its parts for
    // the view path.
    private val viewPath = parts(generationClassName.className).map { getBladeTagNameFromClass(it) }

    override fun generateCode() {
        // TYPE_REGULAR fails neither check and writes both the class and the view. TYPE_BLADE
        // writes only the view, and TYPE_CLASS only the class.
        if (type != BladeComponentTypeOption.TYPE_BLADE) super.generateCode()
        if (type != BladeComponentTypeOption.TYPE_CLASS) createView()
    }

    /** A class with a view renders it; a class alone renders its markup inline. */
    override fun additionalVariables() = mapOf(
        "RENDER" to if (type == BladeComponentTypeOption.TYPE_REGULAR) "view('components.${viewPath.joinToString(".")}')"
        else "<<<'blade'\n$VIEW_TEXT\nblade"
    )

    private fun createView() {
        // For `forms.alert-banner` the folder ends in `components/forms` and the file is
        // `alert-banner.blade.php`. A one-part name leaves a trailing slash after `components`.
        val folder = "${settings.views.defaultViewsPath}/components/${viewPath.dropLast(1).joinToString("/")}"
        createProjectFileAndOpen(settings, folder, "${viewPath.last()}.blade.php", "$VIEW_TEXT\n", BladeLanguage.INSTANCE)
    }
}

/**
 * The same markup goes into the view file and into the inline nowdoc, which PHP does not
 * interpolate.
 */
private const val VIEW_TEXT = "<div>\n</div>"

/**
 * Dots, slashes and backslashes all split, so `Forms.Alert`, `Forms/Alert` and `Forms\Alert` give
 * the same parts.
 */
internal fun parts(name: String) = name.split('.', '/', '\\')

/** `alert-banner` and `AlertBanner` give `AlertBanner`. */
internal fun studly(part: String) = part.split('-', '_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
