/*
 * Attaches references to PHP string literals so those strings can resolve to PSI targets for
 * navigation. Every provider is registered against a string-literal pattern, and the platform asks
 * each one and combines the references they return. Only the power-joins provider adds an extra
 * condition on top of the shared base pattern.
 */
package com.selvotec.plugin.extension

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.providers.StandardStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.common.psi.LaravelPackageEnabledCondition
import com.selvotec.plugin.eloquent.Eloquent
import com.selvotec.plugin.eloquent.EloquentCustomReferenceProvider
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.extension.customConfig.CustomConfigReferenceProvider
import com.selvotec.plugin.misc.MiscReferences
import com.selvotec.plugin.packages.filament.completion.FilamentReferences
import com.selvotec.plugin.packages.filament.completion.FilamentStringParameterReferenceProvider
import com.selvotec.plugin.packages.power_joins.LaravelPowerJoinsPackage
import com.selvotec.plugin.packages.power_joins.PowerJoinCompletions
import com.selvotec.plugin.routing.RoutesCompletion
import com.selvotec.plugin.validation.Validation
import com.selvotec.plugin.validation.ValidationReferenceProvider
import com.selvotec.plugin.views.Views
import com.lorlalin.plugin_pack.linkedListOf

class PhpReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Each wrapper is registered on its own. Sharing one pattern does not make them exclusive,
        // so two providers may both attach references to the same literal.
        for (provider in linkedListOf(
            StandardStringParameterReferenceProvider(Eloquent.references),
            StandardStringParameterReferenceProvider(Views.references),
            StandardStringParameterReferenceProvider(RoutesCompletion.references),
            StandardStringParameterReferenceProvider(EloquentFactory.references),
            StandardStringParameterReferenceProvider(Validation.references),
            StandardStringParameterReferenceProvider(MiscReferences.references),
            FilamentStringParameterReferenceProvider(FilamentReferences.references)
        )) {
            // The pattern names the literal element itself rather than its parent, because
            // reference providers are asked about the StringLiteralExpression, not the leaf token
            // that completion works on.
            registrar.registerReferenceProvider(
                LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
                provider
            )
        }

        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
            ValidationReferenceProvider()
        )

        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
            EloquentCustomReferenceProvider()
        )

        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java),
            CustomConfigReferenceProvider()
        )

        // with() narrows the base pattern by a LaravelPackageEnabledCondition for
        // LaravelPowerJoinsPackage, so these references appear only when that condition also
        // accepts. The power-joins completion provider in PhpCompletionContributor has no such
        // gate.
        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java).with(
                LaravelPackageEnabledCondition(
                    LaravelPowerJoinsPackage::class.java
                )
            ),
            StandardStringParameterReferenceProvider(PowerJoinCompletions.references)
        )
    }
}
