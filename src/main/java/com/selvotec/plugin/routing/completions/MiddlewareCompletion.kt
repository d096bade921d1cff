package com.selvotec.plugin.routing.completions

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CommonStringCompletion
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.transformers.DuplicatesCompletionStringTransformer
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Middleware aliases and groups, as the application declares them: the `$middlewareAliases`,
 * `$routeMiddleware` and `$middlewareGroups` arrays of its HTTP kernel, and `alias([...])` and
 * `group/appendToGroup/prependToGroup('name', …)` in bootstrap/app.php; plus those packages add.
 * Goto goes to the declaring key; `throttle:60,1` is looked up as `throttle`.
 */
class MiddlewareCompletion(duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE) : CommonStringCompletion(
    object : CompletionData {
        override val name: String = "Middleware"

        override fun getStrings(context: CompletionContext): List<CompletionString> =
            (declarations(context.settings).keys + context.settings.dynamicConfig.routingAdditionalMiddleware).map { CompletionString(it) }

        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? =
            declarations(context.settings)[s.substringBefore(':')]
    },
    DuplicatesCompletionStringTransformer(duplicateFinder),
    SimpleLookupElementFactory.INSTANCE
) {
    companion object {
        /** A lone argument, or a list argument of a route's middleware(): the names already in the list are left out. */
        @JvmField
        val INSTANCE = MiddlewareCompletion(ArrayValuesDuplicateFinder.INSTANCE)

        @JvmField
        val INSTANCE_FOR_ARRAYS = INSTANCE

        private val kernelFields = listOf("middlewareAliases", "routeMiddleware", "middlewareGroups")

        /** Each middleware name with the literals that declare it. */
        private fun declarations(settings: LaravelIdeaSettings): Map<String, List<PsiElement>> {
            // Several classes may share the kernel's name; each one's fields are read. `false`
            // asks for a property, not a constant.
            val kernel = settings.phpIndex.getClassesByFQN(settings.appNamespaceFqn + "\\Http\\Kernel").flatMap { kernel ->
                kernelFields.mapNotNull { kernel.findFieldByName(it, false)?.defaultValue as? ArrayCreationExpression }
                    .flatMap { array -> array.hashElements.map { it.key } }
            }
            // Without bootstrap/app.php there are no calls. Every call in the file with a matching
            // method name counts, whatever it is called on.
            val calls = settings.getProjectPsiFile("bootstrap/app.php")
                ?.let { PsiTreeUtil.findChildrenOfType(it, MethodReference::class.java) }.orEmpty()
            val bootstrap = calls.flatMap { call ->
                when (call.name) {
                    "alias" -> (call.getParameter(0) as? ArrayCreationExpression)?.hashElements?.map { it.key }.orEmpty()
                    "group", "appendToGroup", "prependToGroup" -> listOfNotNull(call.getParameter(0))
                    else -> emptyList()
                }
            }
            // Entries whose key is not static are dropped. A name declared in several places keeps
            // every literal, kernel ones first.
            return (kernel + bootstrap).filterNotNull().filter { it.getStaticStringValue() != null }.groupBy { it.getStaticStringValue()!! }
        }
    }
}
