/*
 * Checks the plugin's Livewire support against a fixture project in two ways. Most tests run
 * editor commands (complete, goto, usages, action) through `launch` or `launchIn` at FILE:LINE:COL
 * positions and match the text lines that come back. Others call the component registry, the Blade
 * component manager and the Volt root option directly. The fields fetch the project, its settings
 * and the component registry once per test instance, and `caret` derives columns from the fixture
 * text. The last test writes extra files into the directory `onCopy` passes in, so its later steps
 * depend on those files and on the generation it runs partway through.
 */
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
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class LivewireTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    /**
     * The `!!` throws while the test instance is being built, so every test fails early if the
     * project yields no Livewire settings.
     */
    private val components = LivewireSettings.getInstance(project)!!.components

    /**
     * Turns an element's file into a project-relative path, so registry sources compare against
     * plain strings such as `app/Livewire/Counter.php`.
     */
    private fun where(element: PsiElement) = settings.getInProjectPath(element.containingFile.virtualFile)

    /** The `FILE:LINE:COL` caret inside the first [text] on [line] of [path]. */
    private fun caret(path: String, line: Int, text: String) =
        "$path:$line:${File(fixtureProject, path).readLines()[line - 1].indexOf(text) + 2}"

    @Test
    fun `complete after livewire colon lists the components by name`() {
        val lines = launch("complete", "resources/views/dashboard.blade.php:7:19").lines()
        assertTrue(lines.containsAll(listOf("counter", "stats", "todo")), lines.toString())
        // The raw file-name forms that the naming rule folds away must not appear next to the
        // folded names: the emoji prefix, an `.index` suffix, and the doubled `stats.stats`.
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
        // The first output line is a header that repeats the requested position with the target
        // count, so the same `caret` call builds the expected text.
        assertEquals("1 target(s) at ${caret("tests/Feature/CounterTest.php", 12, "'increment'")}", lines[0])
        assertTrue(lines[1].startsWith("app/Livewire/Counter.php:20 [MethodImpl]"), lines.toString())
    }

    @Test
    fun `usages of a field are its view variables and test strings, of a computed method its plain variables`() {
        val count = launch("usages", caret("app/Livewire/Counter.php", 10, "count")).lines()
        assertTrue(count.any { it.startsWith("resources/views/livewire/counter.blade.php:3 [VariableImpl] \$count") }, count.toString())
        assertTrue(count.any { it.startsWith("tests/Feature/CounterTest.php:12 [StringLiteralExpressionImpl] 'count'") }, count.toString())
        val total = launch("usages", caret("app/Livewire/Counter.php", 15, "total")).lines()
        // `drop(1)` skips the header line and the filter drops blank lines, which leaves the view
        // variable as the only usage.
        assertEquals(listOf("resources/views/livewire/counter.blade.php:3 [VariableImpl] \$total"), total.drop(1).filter { it.isNotEmpty() })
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
        // The root is `resources/views/livewire/` with its slash, so `livewire2/` shares the text
        // `livewire` but lies outside the root and yields null.
        assertNull(root.getComponentNameFromViewFile("resources/views/livewire2/list.blade.php"))
        assertEquals(listOf("pages::counter", "pages::stats", "pages::todo"), root.getAllComponents().sorted())

        // The class of a view: embedded (Volt), a sibling `X.php`; a class view's variables and types.
        val todo = project.psiFile("resources/views/livewire/⚡todo.blade.php")
        assertEquals(listOf("title"), components.findComponentClassFromFile(todo)!!.fields.map { it.name })
        val stats = project.psiFile("resources/views/livewire/stats/stats.blade.php")
        // The keys are the view's variables followed by `this`, in that order.
        assertEquals(listOf("visits", "this"), components.getComponentPropertiesForFile(stats, "livewire.stats.stats").keys.toList())
        assertEquals("int", components.getParameterType(stats, "visits").toString())

        val counterClass = counter.first() as PhpClass
        // The nested model key `form.step` comes before its parent `form` in the asserted order.
        assertEquals(listOf("count", "form.step", "form"), components.getComponentRootModelsByClass(counterClass).keys.toList())
        assertEquals(listOf("total"), components.getComputedMethods(counterClass))
        // A modifier after a dot does not change the kind: `wire:model.live` is still MODEL and
        // `wire:keydown.enter` is a METHOD, while `wire:loading` maps to no kind.
        assertEquals(LivewireAttribute.MODEL, LivewireAttribute.create("wire:model.live"))
        assertEquals(LivewireAttribute.METHOD, LivewireAttribute.create("wire:keydown.enter"))
        assertNull(LivewireAttribute.create("wire:loading"))

        val manager = settings.bladeComponentManager!!
        // The tag's parameters hold `count` and `form` but not the computed `total`. A missing tag
        // compares as null rather than throwing.
        assertEquals(listOf("count", "form"), manager.getBladeComponentParameters("livewire:counter")?.all())
        assertEquals(listOf("livewire:counter"), manager.getTagNamesForPhpClass("\\App\\Livewire\\Counter"))
        assertEquals(listOf("livewire:todo"), manager.getTagNamesForViewFile("resources/views/livewire/⚡todo.blade.php", null))
    }

    @Test
    fun `the Volt root option offers the mounted folders`() {
        val field = LivewireVoltRootOption().getStringFieldProvider(settings, null, "")
        // The option field is a combo box whose current value is the mounted Livewire view folder,
        // without a trailing slash.
        assertTrue(field is ComboBoxStringFieldProvider)
        assertEquals("resources/views/livewire", field.getStringValue())
    }

    @Test
    fun `generations, a view's component data, tag attributes, tested keys, Volt folders and route names`() = onCopy { dir ->
        File(dir, "app/Livewire/Clock.php").writeText("<?php\n\nnamespace App\\Livewire;\n\nclass Clock extends \\Livewire\\Component\n{\n    public string \$time = '';\n}\n")
        File(dir, "resources/views/livewire/clock.blade.php").writeText("<input wire:model=\"time\">{{ \$ }}\n<livewire:clock ti /><flux:button va /><div cl />\n{{ \$this->ti }} {{ \$this->time }} {{ \$this->nope }}\n")
        File(dir, "resources/views/livewire/⚡todo.blade.php").appendText("{{ \$this->ti }} {{ \$this->title }}\n")
        // The route file holds, in order, a Volt route, a Livewire route, an empty `route('')`, a
        // test call with an empty parameter key, and a Volt route naming a component that does not
        // exist. The carets below point into these.
        File(dir, "routes/volt.php").writeText("<?php\nuse Livewire\\Volt\\Volt;\nVolt::route('/checkout', 'checkout')->name('checkout.show');\n" +
            "Route::livewire('/clock', \\App\\Livewire\\Clock::class)->name('clock.show');\nroute('');\n" +
            "Livewire::test(\\App\\Livewire\\Clock::class, ['' => 1]);\nVolt::route('/x', 'nothing');\n")
        // Runs a command against the copied directory rather than through `launch`.
        fun run(vararg command: String) = launchIn(dir, *command)
        // A class component's view finds its class through the generation's view prefix.
        assertContains(run("usages", "app/Livewire/Clock.php:7:21"), "resources/views/livewire/clock.blade.php:1 [XmlAttributeValueImpl] \"time\"")
        assertContains(run("complete", "resources/views/livewire/clock.blade.php:1:30"), "\$time (string)")
        // `lines()[1]` is the first lookup after the header. The Livewire tag offers the class
        // field `time`, and the Flux tag offers `variant`.
        assertEquals(listOf("time", "variant"), listOf(19, 37).map { run("complete", "resources/views/livewire/clock.blade.php:2:$it").lines()[1] })
        assertContains(run("complete", "resources/views/livewire/clock.blade.php:2:47"), "0 lookup(s)")
        // The empty array key of the test parameters completes to the class's field `time`.
        assertContains(run("complete", "routes/volt.php:6:46"), "\ntime\n")
        // `$this->` in a view without render() and in a single-file component; an unknown member goes nowhere.
        assertEquals("time", run("complete", "resources/views/livewire/clock.blade.php:3:13").lines()[1])
        assertEquals("title", run("complete", "resources/views/livewire/⚡todo.blade.php:11:13").lines()[1])
        assertContains(run("goto", "resources/views/livewire/clock.blade.php:3:28"), "app/Livewire/Clock.php:7 [FieldImpl]")
        // In a single-file component the field lives in the view file itself, so goto stays in
        // that file.
        assertContains(run("goto", "resources/views/livewire/⚡todo.blade.php:11:28"), "resources/views/livewire/⚡todo.blade.php:6 [FieldImpl]")
        assertContains(run("goto", "resources/views/livewire/clock.blade.php:3:46"), "0 target(s)")
        val generated = run("action", "Laravel.GenerateCode", "Create Livewire Component", "Cart/ItemList")
        assertContains(generated, "--- app/Livewire/Cart/ItemList.php\n")
        // The path `Cart/ItemList` becomes the dotted, kebab-case view name
        // `livewire.cart.item-list` and the matching view path.
        assertContains(generated, "return view('livewire.cart.item-list');")
        assertContains(generated, "--- resources/views/livewire/cart/item-list.blade.php\n")
        // The named option overrides the Volt root and places the page under
        // `resources/views/pages`.
        assertContains(run("action", "Laravel.GenerateCode", "Create Volt Component", "checkout", "Component Root Folder=resources/views/pages"),
            "--- resources/views/pages/checkout.blade.php\n<?php\n\nuse Livewire\\Volt\\Component;")
        // The new Volt page in a mounted folder is a component; the route names of Livewire and Volt routes.
        assertContains(run("goto", "routes/volt.php:3:28"), "resources/views/pages/checkout.blade.php:1 ")
        val names = run("complete", "routes/volt.php:5:8")
        assertTrue("checkout.show" in names && "clock.show" in names, names)
        // Livewire strings name Livewire components only; an unknown one goes nowhere.
        val tested = launch("complete", "tests/Feature/CounterTest.php:13:25")
        assertTrue("counter" in tested && "x-alert" !in tested && "flux:" !in tested, tested)
        assertContains(run("goto", "tests/Feature/CounterTest.php:13:25"), "1 target(s)")
        assertContains(run("goto", "routes/volt.php:7:20"), "0 target(s)")
    }
}
