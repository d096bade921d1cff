/*
 * Hooks Laravel-aware completion and Ctrl-click navigation into PHP files through one object that
 * is both a completion contributor and a goto-declaration handler. The init block registers each
 * completion provider with a pattern, and the platform calls a provider only at caret positions
 * that its pattern matches. Several providers can share one pattern, and their items are merged.
 * Navigation takes a separate path: getGotoDeclarationTargets walks gotoHandlers in order and
 * returns the first non-empty answer. The two paths use separately constructed provider objects,
 * so a feature that needs both completion and navigation must be added in both places.
 */
package com.selvotec.plugin.extension

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ConstantReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.authorization.Gates
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.config.Config
import com.selvotec.plugin.eloquent.completions.EloquentScopeMethodCompletions
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.relations.EloquentThroughDynamicRelationsCompletionProvider
import com.selvotec.plugin.eloquent.uglyHacks.ThisFieldsAndMethodsGotoHandler
import com.selvotec.plugin.eloquent.uglyHacks.ThisStaticMethodsCompletionProvider
import com.selvotec.plugin.extension.customConfig.CustomConfigCompletionProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.smartGoTo.EloquentFactoryGotoHandler
import com.selvotec.plugin.extension.smartGoTo.IdeHelperMethodsAndFieldsGotoHandler
import com.selvotec.plugin.extension.smartGoTo.JsonResourceGotoHandler
import com.selvotec.plugin.extension.smartGoTo.RequestUserGotoHandler
import com.selvotec.plugin.facades.ContainerStrings
import com.selvotec.plugin.facades.ContainerStringsInArrayCompletionProvider
import com.selvotec.plugin.facades.builders.FacadeBuilderCompletionFactory
import com.selvotec.plugin.facades.completion.FacadesCompletionProvider
import com.selvotec.plugin.files.StaticFiles
import com.selvotec.plugin.migrations.blueprint.ForeignRelationCreateColumn
import com.selvotec.plugin.migrations.blueprint.MigrationBlueprintMethodCompletionProvider
import com.selvotec.plugin.misc.MiddlewareParametersCompletion
import com.selvotec.plugin.misc.MiscCompletions
import com.selvotec.plugin.packages.adjacency_list.AdjacencyListCompletionProvider
import com.selvotec.plugin.packages.has_many_deep.EloquentHasManyDeepCompletionProvider
import com.selvotec.plugin.packages.power_joins.PowerJoinStringParameterCompletionProvider
import com.selvotec.plugin.request.Request
import com.selvotec.plugin.request.RequestCompletionProvider
import com.selvotec.plugin.routing.RouteNameCompletion
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.routing.RoutingMiddlewareCompletionProvider
import com.selvotec.plugin.routing.RoutingPhpDocCompletionProvider
import com.selvotec.plugin.routing.completions.NamedRouteArgumentsCompletion
import com.selvotec.plugin.smartCompletions.SmartCompletionProvider
import com.selvotec.plugin.translation.Translation
import com.selvotec.plugin.validation.ValidationCompletionProvider
import com.lorlalin.plugin_pack.linkedListOf

import java.util.LinkedList

class PhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    /**
     * The list is in priority order. getGotoDeclarationTargets stops at the first handler that
     * yields targets, so an earlier entry shadows a later one for the same element. These are
     * fresh instances, not the ones registered in init, and the set differs. For example,
     * DatabaseCompletions and ForeignRelationCreateColumn are registered for completion below but
     * are absent here, so they give no navigation through this class.
     */
    private val gotoHandlers: LinkedList<GotoHandler> = linkedListOf(
        StandardStringParameterCompletionProvider(Gates.completion),
        StandardStringParameterCompletionProvider(Request.completion),
        StandardStringParameterCompletionProvider(RouteNameCompletion.completion),
        StandardStringParameterCompletionProvider(Config.completion),
        StandardStringParameterCompletionProvider(Translation.completion),
        StandardStringParameterCompletionProvider(RoutesCompletion.completion),
        StandardStringParameterCompletionProvider(StaticFiles.completion),
        StandardStringParameterCompletionProvider(MiscCompletions.completion),
        StandardStringParameterCompletionProvider(MiddlewareParametersCompletion.completion),
        StandardStringParameterCompletionProvider(EloquentFactory.completion),
        StandardStringParameterCompletionProvider(ContainerStrings.completion),
        StandardStringParameterCompletionProvider(EloquentScopeMethodCompletions.completion),

        PowerJoinStringParameterCompletionProvider(),
        AdjacencyListCompletionProvider(),
        EloquentHasManyDeepCompletionProvider(),
        RequestCompletionProvider(),

        CustomConfigCompletionProvider(),

        EloquentFactoryGotoHandler(),
        EloquentThroughDynamicRelationsCompletionProvider(),
        RequestUserGotoHandler(),
        JsonResourceGotoHandler(),
        IdeHelperMethodsAndFieldsGotoHandler(),
        ThisFieldsAndMethodsGotoHandler(),
        RoutingMiddlewareCompletionProvider(),
        ContainerStringsInArrayCompletionProvider(),
    )

    /**
     * This runs once, when the platform constructs the contributor. Every rule starts from
     * LaravelIdeaEnabledCondition.baseCondition(), so one shared gate sits in front of all these
     * providers.
     */
    init {
        // There is no parent restriction, so smart and facade completion are offered at every
        // position the base condition admits, not only inside strings.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(),
            SmartCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(),
            FacadesCompletionProvider()
        )

        // Each provider in this list gets its own registration with the same in-string pattern.
        // When the caret is in a string literal, each of them is called, rather than only the
        // first match as with gotoHandlers.
        for (provider in linkedListOf(
            StandardStringParameterCompletionProvider(Gates.completion),
            StandardStringParameterCompletionProvider(Request.completion),
            StandardStringParameterCompletionProvider(RouteNameCompletion.completion),
            StandardStringParameterCompletionProvider(RouteNameCompletion.nameMethodCompletion),
            StandardStringParameterCompletionProvider(NamedRouteArgumentsCompletion.completion),
            StandardStringParameterCompletionProvider(Config.completion),
            StandardStringParameterCompletionProvider(Translation.completion),
            StandardStringParameterCompletionProvider(RoutesCompletion.completion),
            StandardStringParameterCompletionProvider(StaticFiles.completion),
            StandardStringParameterCompletionProvider(MiscCompletions.completion),
            StandardStringParameterCompletionProvider(MiddlewareParametersCompletion.completion),
            StandardStringParameterCompletionProvider(EloquentFactory.completion),
            StandardStringParameterCompletionProvider(DatabaseCompletions.completion),
            StandardStringParameterCompletionProvider(ForeignRelationCreateColumn.completion),
            StandardStringParameterCompletionProvider(ContainerStrings.completion),
            StandardStringParameterCompletionProvider(EloquentScopeMethodCompletions.completion),

            ContainerStringsInArrayCompletionProvider(),

            FacadeBuilderCompletionFactory.getCompletionProvider(),
            PowerJoinStringParameterCompletionProvider(),
            EloquentHasManyDeepCompletionProvider(),
            AdjacencyListCompletionProvider(),
        )) {
            // Completion matches against the leaf token under the caret. That token's direct
            // parent is the StringLiteralExpression, which is why withParent is used here instead
            // of a pattern on the literal itself.
            extend(
                CompletionType.BASIC,
                LaravelIdeaEnabledCondition.baseCondition()
                    .withParent(StringLiteralExpression::class.java),
                provider
            )

        }

        // ValidationCompletionProvider is added outside the loop through its shared INSTANCE, but
        // under the same in-string pattern.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(StringLiteralExpression::class.java),
            ValidationCompletionProvider.INSTANCE
        )

        // Unlike the loop entries, this RequestCompletionProvider has no string-literal parent
        // requirement, so it is also consulted outside strings. A separate instance of the same
        // class sits in gotoHandlers.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition(),
            RequestCompletionProvider()
        )

        // This rule matches only when the caret's direct parent is a PHPDoc tag, so it runs in doc
        // comments rather than in code.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
            .withParent(PhpDocTag::class.java),
            RoutingPhpDocCompletionProvider()
        )

        // This rule matches when the caret's direct parent is a ConstantReference.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
            .withParent(ConstantReference::class.java),
            MigrationBlueprintMethodCompletionProvider()
        )

        // The same pattern is registered again for CompletionType.SMART with a new instance, so
        // the provider answers both basic and smart completion. Removing either registration drops
        // one of the two.
        extend(
            CompletionType.SMART,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(ConstantReference::class.java),
            MigrationBlueprintMethodCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(StringLiteralExpression::class.java),
            CustomConfigCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(StringLiteralExpression::class.java),
            RoutingMiddlewareCompletionProvider()
        )

        // The caret must be on an IDENTIFIER token under a MemberReference. That covers both
        // method and field references, so this rule is broader than the FieldReference-only rule
        // that follows.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(MemberReference::class.java),
            ThisStaticMethodsCompletionProvider()
        )

        // Only field accesses match here, so method-call names never reach this provider.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(FieldReference::class.java),
            EloquentThroughDynamicRelationsCompletionProvider()
        )
    }

    /**
     * Returns null, meaning no targets from this class, in three cases: there is no source
     * element, the plugin is disabled for the element's project, or no handler finds targets. The
     * editor argument is accepted for the interface but never read.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        if (sourceElement == null) return null

        // The setting is checked before the loop, so a disabled project never reaches any handler.
        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled()) {
            return null
        }

        // The first handler that yields any targets wins
        for (handler in gotoHandlers) {
            val res = handler.getGotoDeclarationTargets(sourceElement, offset)
            // An empty array counts as no answer, so the search moves on to the next handler.
            if (res != null && res.isNotEmpty()) return res
        }

        return null
    }
}
