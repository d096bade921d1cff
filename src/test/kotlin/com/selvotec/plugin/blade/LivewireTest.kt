package com.selvotec.plugin.blade

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireAttribute
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.models.LivewireViewPathRoot
import com.selvotec.plugin.blade.livewire.volt.LivewireVoltRootOption
import com.selvotec.plugin.generation.fieldProviders.ComboBoxStringFieldProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.fixtureProject
import com.selvotec.plugin.testing.launch
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class LivewireTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val components = LivewireSettings.getInstance(project)!!.components

    private fun where(element: PsiElement) = settings.getInProjectPath(element.containingFile.virtualFile)

    /** The `FILE:LINE:COL` caret inside the first [text] on [line] of [path]. */
    private fun caret(path: String, line: Int, text: String) =
        "$path:$line:${File(fixtureProject, path).readLines()[line - 1].indexOf(text) + 2}"

    @Test
    fun `complete after livewire colon lists the components by name`() {
        val lines = launch("complete", "resources/views/dashboard.blade.php:7:19").lines()
        assertTrue(lines.containsAll(listOf("counter", "stats", "todo")), lines.toString())
        assertTrue(lines.none { "⚡" in it || it.endsWith(".index") || it == "stats.stats" }, lines.toString())
    }

    @Test
    fun `complete in set lists the tested component's properties`() {
        val lines = launch("complete", caret("tests/Feature/CounterTest.php", 12, "'count'")).lines()
        assertTrue(lines.containsAll(listOf("count", "form.step", "form")), lines.toString())
    }

    @Test
    fun `goto on a called method opens it`() {
        val lines = launch("goto", caret("tests/Feature/CounterTest.php", 12, "'increment'")).lines()
        assertEquals("1 target(s) at ${caret("tests/Feature/CounterTest.php", 12, "'increment'")}", lines[0])
        assertTrue(lines[1].startsWith("app/Livewire/Counter.php:20 [MethodImpl]"), lines.toString())
    }

    @Test
    fun `usages of a field are its view variables and test strings, of a computed method its this-references`() {
        val count = launch("usages", caret("app/Livewire/Counter.php", 10, "count")).lines()
        assertTrue(count.any { it.startsWith("resources/views/livewire/counter.blade.php:3 [VariableImpl] \$count") }, count.toString())
        assertTrue(count.any { it.startsWith("tests/Feature/CounterTest.php:12 [StringLiteralExpressionImpl] 'count'") }, count.toString())
        val total = launch("usages", caret("app/Livewire/Counter.php", 15, "total")).lines()
        assertEquals(listOf("resources/views/livewire/counter.blade.php:3 [FieldReferenceImpl] \$this->total"), total.drop(1).filter { it.isNotEmpty() })
    }

    @Test
    fun `registry - roots, views next to classes, members, tags`() {
        val counter = components.getComponentSources("counter")
        assertEquals(listOf("app/Livewire/Counter.php", "resources/views/livewire/counter.blade.php"), counter.map(::where))
        assertEquals(listOf("resources/views/livewire/stats/stats.blade.php", "resources/views/livewire/stats/stats.php"), components.getComponentSources("stats").map(::where))

        // View names: the emoji, `x/index` and `x/x` name `x`; a root with a namespace prefixes it.
        val root = LivewireViewPathRoot(settings, "pages", "resources/views/livewire/")
        assertEquals("pages::stats", root.getComponentNameFromViewFile("resources/views/livewire/⚡stats/index.blade.php"))
        assertEquals("pages::admin.list", root.getComponentNameFromViewFile("resources/views/livewire/admin/list/list.blade.php"))
        assertNull(root.getComponentNameFromViewFile("resources/views/livewire2/list.blade.php"))
        assertEquals(listOf("pages::counter", "pages::stats", "pages::todo"), root.getAllComponents().sorted())

        // The class of a view: embedded (Volt), a sibling `X.php`; a class view's variables and types.
        val todo = project.psiFile("resources/views/livewire/⚡todo.blade.php")
        assertEquals(listOf("title"), components.findComponentClassFromFile(todo)!!.fields.map { it.name })
        val stats = project.psiFile("resources/views/livewire/stats/stats.blade.php")
        assertEquals(listOf("visits", "this"), components.getComponentPropertiesForFile(stats, "livewire.stats.stats").keys.toList())
        assertEquals("int", components.getParameterType(stats, "visits").toString())

        val counterClass = counter.first() as PhpClass
        assertEquals(listOf("count", "form.step", "form"), components.getComponentRootModelsByClass(counterClass).keys.toList())
        assertEquals(listOf("total"), components.getComputedMethods(counterClass))
        assertEquals(LivewireAttribute.MODEL, LivewireAttribute.create("wire:model.live"))
        assertEquals(LivewireAttribute.METHOD, LivewireAttribute.create("wire:keydown.enter"))
        assertNull(LivewireAttribute.create("wire:loading"))

        val manager = settings.bladeComponentManager!!
        assertEquals(listOf("count", "form"), manager.getBladeComponentParameters("livewire:counter")?.all())
        assertEquals(listOf("livewire:counter"), manager.getTagNamesForPhpClass("\\App\\Livewire\\Counter"))
        assertEquals(listOf("livewire:todo"), manager.getTagNamesForViewFile("resources/views/livewire/⚡todo.blade.php", null))
    }

    @Test
    fun `the Volt root option offers the mounted folders`() {
        val field = LivewireVoltRootOption().getStringFieldProvider(settings, null, "")
        assertTrue(field is ComboBoxStringFieldProvider)
        assertEquals("resources/views/livewire", field.getStringValue())
    }
}
