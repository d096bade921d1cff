package com.selvotec.plugin.generation.ui.validators

import com.lorlalin.plugin_pack.ui.TextValidator

/** The generator dialogs' name for [TextValidator]. */
typealias ValueValidator = TextValidator

/** A component class name (`Forms/Input`) or tag name without `x-` (`forms.input`, `alert-banner`). */
class BladeComponentNameValidator : ValueValidator {
    companion object {
        /**
         * Makes INSTANCE a static field for Java callers.
         */
        @JvmField
        val INSTANCE = BladeComponentNameValidator()
    }

    /**
     * Unlike the class-name check, this one allows dots and hyphens, and each segment must start
     * with a letter: `forms.alert-banner` passes and `_input` fails.
     */
    override fun validate(text: String): String? =
        if (text.matches(Regex("""[A-Za-z][\w-]*([./\\][A-Za-z][\w-]*)*"""))) null
        else "Enter a class name such as Forms/Input or a component name such as forms.input"
}
