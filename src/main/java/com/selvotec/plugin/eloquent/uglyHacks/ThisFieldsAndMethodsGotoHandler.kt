package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.GotoHandler

/**
 * Inside a model, the magic members have no declaration the PHP index knows: `$this->posts` goes
 * to the relation method, `$this->title` to the column's declaration in the migrations, and
 * `$this->published()` to the scope method `scopePublished`.
 */
class ThisFieldsAndMethodsGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Only the name token counts, so clicking `$this` or `->` goes nowhere.
        if (sourceElement.node.elementType != PhpTokenTypes.IDENTIFIER) return null
        val reference = sourceElement.parent
        val name = sourceElement.text
        // A method call goes to `scope` plus the capitalised name, so `published` leads to
        // `scopePublished`. For a field, a relation wins over a column of the same name. Receivers
        // other than the model itself give null.
        val target = when (reference) {
            is MethodReference -> reference.thisModel()?.realModelClass?.findMethodByName("scope" + name.replaceFirstChar { it.uppercase() })
            // A column goes where the schema last declared it, as the column strings' references do.
            is FieldReference -> reference.thisModel()?.let { model ->
                model.relations[name]?.method ?: model.fields.firstOrNull { it.name == name }?.element
            }
            else -> null
        }
        return target?.let { arrayOf(it) }
    }
}
