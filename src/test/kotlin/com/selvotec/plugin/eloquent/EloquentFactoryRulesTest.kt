/*
 * Checks how Eloquent factories map to models. It covers lookup from candidate factory classes,
 * model guesses from a factory's class name, references from legacy `factory()` rows to migration
 * columns, and the types given to `factory()` calls in `app/Support/Seeding.php`.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.testing.openFixture
import com.selvotec.plugin.testing.psiFile
import com.selvotec.plugin.testing.stringLiteral
import kotlin.test.Test
import kotlin.test.assertEquals

class EloquentFactoryRulesTest {
    private val project = openFixture()
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val index = PhpIndex.getInstance(project)
    private val file = project.psiFile("app/Support/Seeding.php")

    @Test
    fun `a factory finds its model by $model or by name`() {
        // The first candidate yields nothing, so the model comes from the second.
        val info = EloquentFactory.getEloquentInfoFromFactory(listOf("\\Support\\Nothing", "\\Database\\Factories\\PostFactory"), index, settings)
        assertEquals("\\App\\Models\\Post", info?.realModelClass?.fqn)
        // Under the factories namespace the sub-path is kept; elsewhere only the short name, and not confidently.
        val nested = EloquentFactory.getEloquentModelGuessFromFactoryClassName(Fqn("\\Database\\Factories\\Blog\\CommentFactory"), settings)!!
        // There are two guesses, the one under `App\Models` first.
        assertEquals(true to listOf("\\App\\Models\\Blog\\Comment", "\\App\\Blog\\Comment"), nested.confident to nested.modelFqn.map { it.value })
        val elsewhere = EloquentFactory.getEloquentModelGuessFromFactoryClassName(Fqn("\\Other\\CommentFactory"), settings)!!
        assertEquals(false to listOf("\\App\\Models\\Comment", "\\App\\Comment"), elsewhere.confident to elsewhere.modelFqn.map { it.value })
    }

    @Test
    fun `keys of a legacy factory()'s createMany rows are the model's columns`() {
        val title = StringInParameterListCompletion.getReferences(EloquentFactory.references, file.stringLiteral("title")).single()
        // The key resolves to its column literal in the posts migration.
        assertEquals("'title' in 2024_01_10_000000_create_posts_table.php", title.resolve()?.let { "${it.text} in ${it.containingFile.name}" })
    }

    @Test
    fun `the registered type provider types factory() calls as the model, or many of them with a count`() {
        // Maps each variable name to its type text; if a name repeats, its last occurrence wins.
        val types = PsiTreeUtil.findChildrenOfType(file, Variable::class.java).associate { it.name to it.type.toString() }
        assertEquals("\\App\\Models\\User", types["user"])
        assertEquals("\\App\\Models\\User", types["named"])
        // With a count, the type joins an array of posts, the Eloquent collection and its generic
        // form.
        assertEquals("\\App\\Models\\Post[]|\\Illuminate\\Database\\Eloquent\\Collection|\\Illuminate\\Database\\Eloquent\\Collection<int,\\App\\Models\\Post>", types["posts"])
        // The `states` call gets no type at all.
        assertEquals(emptySet(), PsiTreeUtil.findChildrenOfType(file, MethodReference::class.java).first { it.name == "states" }.type.types)
    }
}
