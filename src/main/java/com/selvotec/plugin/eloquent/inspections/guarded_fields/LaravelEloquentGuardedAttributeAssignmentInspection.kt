/*
 * Reports string keys in arrays given to Eloquent mass-assignment calls, and to `new` expressions,
 * when the model guards those keys or when its fillable list leaves them out. A PHP PSI visitor
 * screens the code first. Method calls must pass the name-and-Eloquent condition and must sit
 * outside seeder classes and static `unguarded` calls, and query-builder `update`/`firstOrCreate`
 * and factory calls are skipped; `new` expressions go straight to `inspect`. `inspect` resolves
 * the real model class and reads its fillable and guarded lists, from the legacy properties or, on
 * frameworks with the newer class attributes, from those attributes. It then checks each array key
 * that belongs directly to the call and attaches quick fixes, including settings-based exclusions
 * that later runs honour.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.completion.contexts.NewExpressionCompletionContext
import com.selvotec.plugin.common.helpers.getPossibleClassFqnFromTyped
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.eloquent.EloquentSpecificAttributes
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.attributes.EloquentAttributedPropertyHelper
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.conditions.EloquentCallCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore

class LaravelEloquentGuardedAttributeAssignmentInspection : LocalInspectionTool() {
    /**
     * Built with `conditionAll`, so a call qualifies only when its name is in this set and
     * `EloquentCallCondition` also accepts it.
     */
    private val condition: MethodCondition = conditionAll(
        MethodNameCondition(setOf("fill", "create", "update", "updateOrCreate", "firstOrCreate", "firstOrNew", "make")),
        EloquentCallCondition()
    )

    /**
     * These names are only skipped when the receiver resolves to an Eloquent query builder type;
     * on a model they are still inspected.
     */
    private val builderSqlMethods = setOf("update", "firstOrCreate")

    override fun buildVisitor(problems: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val settings = LaravelIdeaSettings.getInstance(problems.project)
        // The empty visitor turns the whole inspection off for this run when the plugin or this
        // inspection is disabled in settings.
        if (settings.disabled() || settings.eloquentService.isUnguardedInspectionDisabled) return PsiElementVisitor.EMPTY
        return object : PhpElementVisitor() {

            override fun visitPhpNewExpression(expression: NewExpression) {
                // With no constructor argument the `new` expression itself is passed as the
                // context parameter.
                val parameter = expression.getParameter(0) ?: expression
                inspect(NewExpressionCompletionContext(expression, parameter), problems)
            }

            override fun visitPhpMethodReference(reference: MethodReference) {
                val context = MethodReferenceCompletionContext(reference)
                if (!condition.accept(context)) return
                // In Laravel, seeders and `Model::unguarded(...)` callbacks run with
                // mass-assignment protection lifted, so calls inside them are not reported.
                if (isSeeder(reference) || hasUnguardingCondition(reference)) return
                val classReference = reference.classReference ?: return
                // If the receiver's possible class FQNs cannot be resolved, the call is left
                // alone.
                val types = getPossibleClassFqnFromTyped(classReference, true) ?: return
                // Skip query builder SQL methods and factory calls
                if (isBuilderUpdate(reference, types) || isFactoryCall(types)) return
                inspect(context, problems)
            }
        }
    }

    private fun inspect(context: CompletionContext, problems: ProblemsHolder) {
        val wrapper = defaultEloquentWrapperFactory(context) ?: return
        val modelPhpClass = wrapper.eloquentInfo()?.realModelClass ?: return
        if (isModelUnguarded(modelPhpClass)) return
        val fillable = listFillableFields(modelPhpClass, context.settings)
        val guarded = listGuardedFields(modelPhpClass, context.settings)

        // A model that guards nothing is fully mass-assignable, so there is nothing to report.
        if (guarded.isEmpty()) return

        val inspections = LaravelIdeaSettings.getInstance(context.project).inspections

        // Keeps only string literals that are array keys and whose nearest enclosing function call
        // or `new` expression is this call, so keys belonging to nested calls are dropped.
        val strings = PsiTreeUtil.findChildrenOfType(context.referenceElement, StringLiteralExpression::class.java)
            .filter { str ->
                val arrayKey = str.parent ?: return@filter false
                if (arrayKey.node.elementType != PhpElementTypes.ARRAY_KEY) return@filter false
                val parent = PsiTreeUtil.findFirstParent(arrayKey) { it is FunctionReference || it is NewExpression }
                if (parent != context.referenceElement) return@filter false
                // A key with fewer than four ancestors above its key node is kept; otherwise it is
                // dropped when that fourth ancestor is an `ArrayHashElement`, which removes keys
                // of deeper nested key-value arrays.
                val arrayHash = arrayKey.parent?.parent?.parent?.parent ?: return@filter true
                arrayHash !is ArrayHashElement
            }

        for (str in strings) {
            val content = str.contents
            if (!content.isNotEmpty()) continue
            // Exclusions match either the bare key or the model-qualified form, e.g.
            // `\App\User::email`.
            if (inspections.unguardedFieldExclusionList.contains(content)) continue
            if (inspections.unguardedFieldExclusionList.contains(modelPhpClass.getFqnObject() + "::" + content)) continue
            // Fillable matching ignores case and uses the whole key, including any `->` suffix.
            val isFillable = fillable.any { it.equals(content, true) }
            if (isFillable) continue

            val funcName = context.getMethodReference()?.name
            val guardedFix = EloquentGuardedAttributeQuickFix(content, modelPhpClass.getFqnObject())
            val excludeModelField = EloquentGuardedAttributeAndClassExcludeFix(content, modelPhpClass.getFqnObject())
            val excludeField = EloquentGuardedAttributeExcludeFix(content)
            // The force-fill fix is only offered for `fill` and `create` calls.
            val fillGuardedFix =
                if (funcName != null && listOf("fill", "create").contains(funcName)) EloquentGuardedAttributeForceFillQuickFix(
                    funcName
                ) else null

            val fixes = listOfNotNull(
                guardedFix,
                fillGuardedFix,
                excludeModelField,
                excludeField
            ).toTypedArray()

            // With a catch-all guard every non-fillable key is reported, e.g. guarded `["*"]`,
            // fillable `["name"]`: `name` passed the check above and `email` is reported here.
            if (guarded.first() == "*") {
                problems.registerProblem(
                    str,
                    "Guarded attribute assignment, attribute '$content' is guarded.",
                    *fixes
                )
                continue
            }

            // For JSON-path keys such as `options->color`, only `options` is compared against the
            // guarded list, again ignoring case.
            val guardedField = if (content.contains("->")) content.getAllBefore("->") else content
            val isGuarded = guarded.any { it.equals(guardedField, true) }
            if (isGuarded) {
                problems.registerProblem(
                    str,
                    "Guarded attribute assignment, attribute '$content' is guarded.",
                    *fixes
                )
                continue
            }

            // The key is neither fillable nor listed as guarded. A fillable list admits only its
            // own keys, so the key is reported whenever one exists.
            if (fillable.isNotEmpty()) {
                // Example: guarded `["id"]` and fillable `["name"]`; key `email` is neither, so it
                // is reported as not fillable. With an empty fillable list it passes silently.
                problems.registerProblem(
                    str,
                    "Guarded attribute assignment, attribute '$content' is not fillable.",
                    *fixes
                )
            }
        }
    }

    private fun hasUnguardingCondition(methodReference: MethodReference): Boolean {
        // The search starts at the reference itself and walks up, so the call being checked also
        // counts when it is a static `unguarded`.
        return PsiTreeUtil.findFirstParent(methodReference) { it is MethodReference && it.isStatic && it.name == "unguarded" } is MethodReference
    }

    private fun isSeeder(methodReference: MethodReference): Boolean {
        // Any enclosing class extending Laravel's `Seeder` exempts the call, at whatever depth it
        // is nested.
        return PsiTreeUtil.findFirstParent(methodReference) { it is PhpClass && isExtends(it, "\\Illuminate\\Database\\Seeder") } != null
    }

    private fun isFactoryCall(types: List<String>): Boolean {
        return types.any { it == EloquentSpecificClasses.factoryFqn.value }
    }

    private fun isBuilderUpdate(methodReference: MethodReference, types: List<String>): Boolean {
        if (!builderSqlMethods.contains(methodReference.name)) return false
        return types.any { EloquentSpecificClasses.isEloquentQueryBuilderFqn(it) }
    }

    private fun isModelUnguarded(modelPhpClass: PhpClass): Boolean {
        // The unguarded class attribute alone is enough, whatever its arguments.
        val unguarded = modelPhpClass.getAttributes(EloquentSpecificAttributes.unguardedAttributeFqn)
        if (unguarded.isNotEmpty()) return true

        val unguardedField = modelPhpClass.findFieldByName("unguarded", false)
        // Only a default value whose text is `true` in any letter case counts; a value set
        // elsewhere is not seen.
        if (unguardedField?.defaultValue?.text?.lowercase() == "true") return true

        return false
    }

    /**
     * A non-empty `fillable` property wins. The fillable attribute is read only when the property
     * is missing or empty and the framework version supports the newer attributes.
     */
    private fun listFillableFields(modelPhpClass: PhpClass, settings: LaravelIdeaSettings): List<String> {
        val field = EloquentAttributedPropertyHelper.find(modelPhpClass, "fillable", null)
        val legacyValue = field?.stringValues.orEmpty()

        if (legacyValue.isNotEmpty()) {
            return legacyValue
        }

        if (!settings.frameworkVersion.hasNewLaravel13Attributes()) {
            return emptyList()
        }

        return EloquentAttributedPropertyHelper.find(modelPhpClass, null, EloquentSpecificAttributes.fillableAttributeFqn)?.stringValues ?: emptyList()
    }

    private fun listGuardedFields(modelPhpClass: PhpClass, settings: LaravelIdeaSettings): List<String> {
        val field = EloquentAttributedPropertyHelper.find(modelPhpClass, "guarded", null)
        // A missing `guarded` field, or one whose value is unknown, falls back to the catch-all
        // "*"; an empty array guards nothing.
        val legacyValues = field?.stringValues ?: listOf("*")

        // Legacy field is the catch-all, defer to an explicit Guarded attribute.
        if (legacyValues.firstOrNull() == "*" && settings.frameworkVersion.hasNewLaravel13Attributes()) {
            // The Guarded attribute is consulted only when the legacy value is the catch-all; an
            // empty or missing attribute keeps `["*"]`.
            val attrField = EloquentAttributedPropertyHelper.find(modelPhpClass, null, EloquentSpecificAttributes.guardedAttributeFqn)
            val attrValues = attrField?.stringValues ?: emptyList()
            if (attrValues.isNotEmpty()) {
                return attrValues
            }
        }

        // An explicit empty `guarded` array returns empty here, which makes `inspect` stop without
        // reporting.
        return legacyValues
    }
}
