package com.selvotec.plugin.extension.smartGoTo

import com.lorlalin.plugin_pack.strings.toSnakeCase
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.config.ConfigCompletion
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.referenceProviders.JsonResources
import com.selvotec.plugin.eloquent.uglyHacks.thisModel
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.request.Request

/** The member reference whose name is [element], an identifier. */
private fun memberOf(element: PsiElement): MemberReference? =
    element.takeIf { it.node.elementType == PhpTokenTypes.IDENTIFIER }?.parent as? MemberReference

/** The classes the receiver of [reference] may be. */
private fun receiverClasses(reference: MemberReference): List<PhpClass> {
    // A receiver with no type to read gives no classes.
    val receiver = reference.classReference as? PhpTypedElement ?: return emptyList()
    val index = PhpIndex.getInstance(reference.project)
    // Each FQN the type may stand for is looked up, and all matching declarations are kept.
    return getPossibleClassFqnFromTyped(receiver).orEmpty().flatMap { index.getClassesByFQN(it) }
}

/** A relation's method, else the declaration of a column or accessor of that name. */
private fun fieldTarget(model: EloquentInfo, name: String): PsiElement? =
    model.relations[name]?.method ?: AllFieldsFetcher.fetch(model).firstOrNull { it.name == name }?.element

/**
 * An empty list becomes null, the result the handlers give when there is no target.
 */
private fun List<PsiElement>.orNullIfEmpty(): Array<PsiElement>? = takeIf { it.isNotEmpty() }?.toTypedArray()

/** `Post::factory()` goes to the model's factory class. */
class EloquentFactoryGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        // Applies only when the caret is on the name of a method call.
        val call = memberOf(sourceElement) as? MethodReference ?: return null
        if (call.name != "factory") return null
        val settings = LaravelIdeaSettings.getInstance(call.project)
        // Receivers that are not models are dropped, and each model may add its factory.
        return receiverClasses(call).filter { it.eloquentInfo() != null }
            .mapNotNull { EloquentFactory.findEloquentFactory(PhpIndex.getInstance(call.project), it, settings) }.orNullIfEmpty()
    }
}

/** `$request->user()` goes to the user model: `auth.providers.users.model`, else `App\Models\User`. */
class RequestUserGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val call = memberOf(sourceElement) as? MethodReference ?: return null
        // The receiver must extend the framework's Request, so other `user()` calls are left
        // alone.
        if (call.name != "user" || receiverClasses(call).none { isExtends(it, Request.illuminateHttpRequestClassFqn.value) }) return null
        val settings = LaravelIdeaSettings.getInstance(call.project)
        // The first target that is an array entry with a string value is used.
        val configured = ConfigCompletion.INSTANCE.getTargets(settings, "auth.providers.users.model")
            .firstNotNullOfOrNull { (it as? ArrayHashElement)?.value.getStringValue()?.value }
        // The fallback applies when the config has no such entry or its value is not a string.
        val model = configured ?: (settings.appNamespaceFqn + "\\Models\\User")
        return PhpIndex.getInstance(call.project).getClassesByFQN(model.getNormalizedNamespace()).toList<PsiElement>().orNullIfEmpty()
    }
}

/** `$this->title` in a JSON resource goes to the field or relation of the model it wraps. */
class JsonResourceGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val field = memberOf(sourceElement) as? FieldReference ?: return null
        // Only `$this` receivers; `$resource->title` is not handled here.
        if ((field.classReference as? Variable)?.name != "this") return null
        val model = PsiTreeUtil.getParentOfType(field, PhpClass::class.java)?.let { JsonResources.model(it) } ?: return null
        return listOfNotNull(fieldTarget(model, field.name.orEmpty())).orNullIfEmpty()
    }
}

/**
 * The members a generated helper file declares on a model (`@property`, `@method`) have no code
 * behind them; from a model variable or class they go to what they stand for: `$post->title` to
 * the column or accessor, `$post->author` to the relation, `Post::published()` to the scope and
 * `Post::whereTitle()` to the column.
 */
class IdeHelperMethodsAndFieldsGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val reference = memberOf(sourceElement) ?: return null
        val name = reference.name ?: return null
        // A model's own `$this->x` belongs to ThisFieldsAndMethodsGotoHandler, which the contributor asks later.
        if (reference.thisModel() != null) return null
        // The first receiver class that is a model is used.
        val model = receiverClasses(reference).firstNotNullOfOrNull { it.eloquentInfo() } ?: return null
        // For a method, a `scopeX` method wins, then a method listed among the scopes, then
        // `whereX` as a column.
        val target = when (reference) {
            is FieldReference -> fieldTarget(model, name)
            is MethodReference -> model.realModelClass.findMethodByName("scope" + name.replaceFirstChar { it.uppercase() })
                ?: model.realModelClass.findMethodByName(name)?.takeIf { name in model.scopes }
                ?: name.takeIf { it.length > 5 && it.startsWith("where") }?.let { where ->
                    val column = where.removePrefix("where").toSnakeCase()
                    // `whereCreatedAt` looks for column `created_at`; the length check skips a
                    // plain `where`.
                    model.fields.firstOrNull { it.name == column }?.element
                }
            else -> null
        }
        return listOfNotNull(target).orNullIfEmpty()
    }
}
