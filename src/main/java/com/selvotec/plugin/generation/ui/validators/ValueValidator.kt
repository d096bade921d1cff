package com.selvotec.plugin.generation.ui.validators

/** The error message for a typed value, or null when it is valid. */
fun interface ValueValidator {
    fun validate(value: String): String?
}

/** A component class name (`Forms/Input`) or tag name without `x-` (`forms.input`, `alert-banner`). */
class BladeComponentNameValidator : ValueValidator {
    companion object {
        @JvmField
        val INSTANCE = BladeComponentNameValidator()
    }

    override fun validate(value: String): String? =
        if (value.matches(Regex("""[A-Za-z][\w-]*([./\\][A-Za-z][\w-]*)*"""))) null
        else "Enter a class name such as Forms/Input or a component name such as forms.input"
}
