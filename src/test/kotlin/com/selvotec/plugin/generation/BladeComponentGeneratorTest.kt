/*
 * Tests Blade component and class generation. Two tests run the Create Blade Component action
 * through launchIn on a copied fixture and read the written files back. The other two exercise
 * ClassUsagesSet and ClassNameWithSuffixField directly. Working on a copy through onCopy keeps the
 * shared fixture free of generated files. The action takes its answers as plain strings: the name
 * first, then field=value pairs such as the component type.
 */
package com.selvotec.plugin.generation

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.settings.classGeneration.StandardClassCodeGenerationSettings
import com.selvotec.plugin.generation.nameFields.ClassNameWithSuffixField
import com.selvotec.plugin.testing.launchIn
import com.selvotec.plugin.testing.onCopy
import com.selvotec.plugin.testing.openFixture
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class BladeComponentGeneratorTest {
    /** Runs the Create Blade Component action with [values] on a copy of the fixture. */
    private fun createComponent(vararg values: String, check: (project: File, output: String) -> Unit) =
        onCopy { copy -> check(copy, launchIn(copy, "action", "Laravel.CreateBladeComponent", *values)) }

    @Test
    fun `'Class and blade' writes the class from the file template and its view`() =
        createComponent("Banner", "Component type=Class and blade") { project, output ->
            assertContains(output, "2 created file(s)")
            assertEquals(
                """
                |<?php
                |
                |namespace App\View\Components;
                |
                |use Illuminate\View\Component;
                |
                |class Banner extends Component
                |{
                |    /**
                |     * Get the view / contents that represent the component.
                |     */
                |    public function render()
                |    {
                |        return view('components.banner');
                |    }
                |}
                |""".trimMargin(),
                File(project, "app/View/Components/Banner.php").readText(),
            )
            // The view holds only an empty div, and its file name is the lowercase component name
            // matching the components.banner view the class renders.
            assertEquals("<div>\n</div>\n", File(project, "resources/views/components/banner.blade.php").readText())
        }

    @Test
    fun `'Blade only' writes only the view, named after the tag`() =
        createComponent("forms.alert-banner", "Component type=Blade only") { project, output ->
            assertContains(output, "1 created file(s)\n--- resources/views/components/forms/alert-banner.blade.php")
            // The dotted tag turns into a subfolder of the view path. With this type no PHP class
            // is written.
            assertFalse(File(project, "app/View/Components/Forms/AlertBanner.php").exists())
        }

    @Test
    fun `use lines alias clashing short names and leave global, same-namespace and primitive names alone`() {
        // The set is built for the App\Http namespace, so a class in that namespace needs no use
        // line.
        val uses = ClassUsagesSet(Fqn("\\App\\Http"))
        assertEquals("User", uses.add("\\App\\User"))
        // A second User from another namespace gets an alias made of its parent segment plus the
        // short name. A third clash appends a counter, giving ModelsUser1. Adding the same class
        // again returns the alias it already has.
        assertEquals("ModelsUser", uses.add("\\App\\Models\\User"))
        assertEquals("ModelsUser1", uses.add("\\Other\\Models\\User"))
        assertEquals("ModelsUser", uses.add("\\App\\Models\\User"))
        assertEquals("Date", uses.addWithPreferredAlias("\\Illuminate\\Support\\Carbon", "Date"))
        // Generic arguments and array brackets stay on the returned name, while the use line
        // imports only the bare class.
        assertEquals("Collection<int, User>", uses.add("\\Illuminate\\Support\\Collection<int, User>"))
        assertEquals("Post[]", uses.add("\\App\\Models\\Post[]"))
        // \Exception keeps its leading backslash and gets no use line, whereas \BackedEnum is
        // imported. Kernel lives in App\Http, so it comes back short with no use line.
        assertEquals("\\Exception", uses.add("\\Exception"))
        assertEquals("BackedEnum", uses.add("\\BackedEnum"))
        assertEquals("Kernel", uses.add("\\App\\Http\\Kernel"))
        // Use lines come out in alphabetical order of the class name, without the leading
        // backslash, one per class, with the alias after as.
        assertEquals(listOf(
            "use App\\Models\\Post;", "use App\\Models\\User as ModelsUser;", "use App\\User;", "use BackedEnum;",
            "use Illuminate\\Support\\Carbon as Date;", "use Illuminate\\Support\\Collection;", "use Other\\Models\\User as ModelsUser1;",
        ), uses.getUsagesCode())
        // With an empty namespace and keepHighLevelClasses off, global classes lose the backslash
        // and primitives pass through. A class registered through addExistingClass resolves to its
        // short name.
        val unqualified = ClassUsagesSet(Fqn(""), keepHighLevelClasses = false)
        assertEquals("Exception", unqualified.add("\\Exception"))
        assertEquals("int", unqualified.add("int"))
        unqualified.addExistingClass("Helper")
        assertEquals("Helper", unqualified.getNameByFqn(Fqn("\\Helper")))
    }

    @Test
    fun `the name field appends the class suffix once, to names ending in a lowercase letter or digit`() {
        val project = openFixture()
        val generation = StandardClassCodeGenerationSettings("createController", "Create Controller", "Http\\Controllers", "", "Controller", "")
        val field = ClassNameWithSuffixField(project, generation)
        // The same field is reused, so each call sets the name anew before reading the result.
        fun name(typed: String) = field.apply { setName(typed) }.getResultName()
        assertEquals("UserController", name("User"))
        assertEquals("User2Controller", name("User2"))
        assertEquals("UserController", name("UserController"))
        // A name already ending in the suffix is kept, but the bare word Controller still gets a
        // suffix. UserX, ending in an uppercase letter, is left as typed, and an empty name stays
        // empty.
        assertEquals("ControllerController", name("Controller"))
        assertEquals("UserX", name("UserX"))
        assertEquals("", name(""))
        // The field sees the suffix changed through the settings on its next call, without being
        // rebuilt.
        generation.changeClassSuffix(LaravelIdeaSettings.getInstance(project), "Action")
        assertEquals("UserAction", name("User"))
    }
}
