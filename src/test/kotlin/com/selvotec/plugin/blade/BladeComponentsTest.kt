/*
 * Tests Blade component support. Completion runs through the launch helper at file:line:column
 * positions and is read back as output lines, while the last test calls the component classes,
 * version gates and component manager directly. Paths are compared project-relative through where.
 * The fixture supplies class components, anonymous components and vendor Flux views.
 */
package com.selvotec.plugin.blade

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.blade.components.BladeComponentStringCompletion
import com.selvotec.plugin.blade.components.isBladeComponent
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.common.completion.contexts.ParameterListCompletionContext
import com.selvotec.plugin.common.completion.targets.StringPartTarget
import com.selvotec.plugin.extension.settings.FrameworkVersion
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class BladeComponentsTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)

    private fun where(element: PsiElement) = settings.getInProjectPath(element.containingFile.virtualFile)

    @Test
    fun `complete after x- lists the class and anonymous components and the slot tag`() {
        val lines = launch("complete", "resources/views/dashboard.blade.php:2:8").lines()
        assertTrue(lines.containsAll(listOf("x-alert", "x-card", "x-forms.text-input", "x-modal", "x-slot name=\"\"")), lines.toString())
        // Flux tags keep their own prefix and are not offered after x-.
        assertFalse("flux:button" in lines)
    }

    @Test
    fun `complete after x-slot colon lists the parent component's slots`() {
        val lines = launch("complete", "resources/views/dashboard.blade.php:5:17").lines()
        assertTrue(lines.containsAll(listOf("title", "footer")), lines.toString())
    }

    @Test
    fun `complete at an attribute name lists the component's parameters not written yet`() {
        // drop(1) removes the lookup-count header and empty lines are filtered out, leaving only
        // hint, the one parameter not yet written there.
        assertEquals(listOf("hint"), launch("complete", "resources/views/dashboard.blade.php:3:25").lines().drop(1).filter { it.isNotEmpty() })
    }

    @Test
    fun `class components, slot syntax is gated, PHP strings name components, Flux tags`() {
        val textInput = settings.phpIndex.getClassesByFQN("\\App\\View\\Components\\Forms\\TextInput").single()
        // A component class is recognized as a component; a model class is not.
        assertTrue(textInput.isBladeComponent())
        assertFalse(settings.phpIndex.getClassesByFQN("\\App\\Models\\User").single().isBladeComponent())
        // The result is label then hint; a plain div tag yields null rather than an empty list.
        assertEquals(listOf("label", "hint"), settings.laravel7BladeComponents.getRawComponentParameters("x-forms.text-input")?.all())
        assertNull(settings.laravel7BladeComponents.getRawComponentParameters("div"))

        // Component support switches on between versions 608 and 700, and the new slot syntax
        // between 855 and 856.
        assertFalse(LaravelVersion.bladeComponents(FrameworkVersion(608)))
        assertTrue(LaravelVersion.bladeComponents(FrameworkVersion(700)))
        assertFalse(LaravelVersion.supportsNewXSlotSyntax(FrameworkVersion(855)))
        assertTrue(LaravelVersion.supportsNewXSlotSyntax(FrameworkVersion(856)))

        // A component name in a PHP string: completion and go to (the class, then its view).
        val literal = project.psiFile("routes/web.php").stringLiteral("welcome")
        val context = ParameterListCompletionContext.create(literal.parent as ParameterList, literal)
        // Any string literal serves as the host; the target's text, not the literal's own
        // contents, is what gets completed and resolved.
        val target = StringPartTarget(literal, "x-forms.text-input", literal.valueRange)
        val lookups = mutableListOf<LookupElement>()
        // An empty prefix matcher lets every lookup through; the result is sorted because order is
        // not asserted.
        BladeComponentStringCompletion().complete(context, target, CompletionResultSet(PrefixMatcher("")) { lookups.add(it) })
        assertEquals(listOf("x-alert", "x-card", "x-forms.text-input", "x-modal"), lookups.map { it.lookupString }.sorted())
        // The first target is the component class and the last is its view file.
        val targets = BladeComponentStringCompletion().getGotoTargets(context, target)
        assertEquals("TextInput", (targets.first() as PhpClass).name)
        assertEquals("resources/views/components/forms/text-input.blade.php", where(targets.last()))

        // Flux tags come through the manager chain, from the vendor's views, with kebab-case props.
        val manager = settings.bladeComponentManager!!
        // The manager must exist for this fixture, or !! fails the test. Tags whose lookup element
        // for the flux prefix is null are dropped.
        val flux = manager.getBladeComponentTags(BladeTagCompletionContext(settings)).mapNotNull { it.getLookupElement(settings, "flux")?.lookupString }
        // Only flux tags come back: no x- components and no tag containing counter.
        assertTrue("button" in flux && "x-alert" !in flux && flux.none { "counter" in it })
        assertEquals(listOf("vendor/livewire/flux/stubs/resources/views/flux/button.blade.php"), manager.getBladeComponentSources("flux:button", null).map(::where))
        // Prop names come out in kebab-case, such as icon-trailing.
        assertEquals(listOf("variant", "icon-trailing"), manager.getBladeComponentParameters("flux:button")?.all())
        // An x-component's attributes: its class's constructor parameters, then its view's props; none for an unknown tag.
        assertEquals(listOf("type", "message"), manager.getBladeComponentParameters("x-alert")?.all())
        assertNull(manager.getBladeComponentParameters("x-nosuch"))
        // Reverse lookup from a view file path back to its tag.
        assertEquals(listOf("flux:button"), manager.getTagNamesForViewFile("vendor/livewire/flux/stubs/resources/views/flux/button.blade.php", null))
    }
}
