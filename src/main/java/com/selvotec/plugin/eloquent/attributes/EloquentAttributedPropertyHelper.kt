package com.selvotec.plugin.eloquent.attributes

import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.arrayValues

/** A model list given as an array property (`$fillable`) or as a class attribute (`#[Fillable([...])]`). */
object EloquentAttributedPropertyHelper {
    class AttributedProperty(val stringValues: List<String>)

    /**
     * The model's own [property], else its attribute [attributeFqn]; null when neither is there or
     * its value is no array literal, since then the list is unknown (an empty array is known).
     */
    fun find(phpClass: PhpClass, property: String?, attributeFqn: String?): AttributedProperty? {
        /**
         * An own field with any default wins: if that default is no array literal, the attribute
         * is never read and the result is null.
         */
        val value = property?.let { phpClass.findOwnFieldByName(it, false)?.defaultValue }
            ?: attributeFqn?.let { phpClass.getAttributes(it).firstOrNull()?.getParameter(0) }
        val array = value as? ArrayCreationExpression ?: return null
        /**
         * Entries that are no string literal are dropped, so `['a', self::B]` gives just `a`.
         */
        return AttributedProperty(array.arrayValues().mapNotNull { (it as? StringLiteralExpression)?.contents })
    }
}
