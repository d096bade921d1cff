package com.selvotec.plugin.eloquent.wrappers

import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.lorlalin.plugin_pack.strings.decapitalize
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getAllEloquentModels
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.database.models.TableName
import com.selvotec.plugin.eloquent.eloquentInfo

/** The model a string refers to, found lazily: the call's receiver, the class being edited, an argument. */
abstract class EloquentInfoWrapper {
    /**
     * Resolved anew on every call, with no caching; null when no model is found.
     */
    abstract fun eloquentInfo(): EloquentInfo?

    /** The model reached from this one through the relations of [path] (`posts.comments`). */
    fun related(path: List<String>): EloquentInfoWrapper = object : EloquentInfoWrapper() {
        // Each name follows a relation from the model before it, and one missing relation makes
        // the whole result null. From User, `posts.comments` leads to Post, then Comment; an empty
        // path gives this model itself.
        override fun eloquentInfo(): EloquentInfo? =
            path.fold(this@EloquentInfoWrapper.eloquentInfo()) { info, name -> info?.relations?.get(name)?.classInfo() }
    }
}

class PhpClassWrapper(private val phpClass: PhpClass) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = phpClass.eloquentInfo()
}

class EloquentClassNameWrapper(private val fqn: Fqn, private val project: Project) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? = fqn.eloquentInfo(project)
}

/** The model class that holds the call or attribute, e.g. `#[Fillable([...])]` on the model. */
class CurrentClassEloquentInfoWrapper(private val context: CompletionContext) : EloquentInfoWrapper() {
    /**
     * With strict set to false, the reference element itself counts when it is a class.
     */
    override fun eloquentInfo(): EloquentInfo? =
        PsiTreeUtil.getParentOfType(context.referenceElement, PhpClass::class.java, false)?.eloquentInfo()

    companion object {
        @JvmField
        val FACTORY: (CompletionContext) -> EloquentInfoWrapper? = { CurrentClassEloquentInfoWrapper(it) }
    }
}

/**
 * The model named by the call's [index]-th argument (1-based): a class (`User::class`) or a table
 * (`'users'`), as in `assertDatabaseHas` and `Rule::exists`.
 */
class EloquentMethodParameterWrapper(private val context: CompletionContext, private val index: Int) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        // The index is 1-based, hence the minus one. An argument with no string value gives null.
        val name = context.getParameter(index - 1).getStringValue()?.value ?: return null
        // The name is tried first as a class, then as a table among all the project's models,
        // where the first match wins. The table search walks every model.
        return name.eloquentInfo(context.project) ?: PhpIndex.getInstance(context.project).getAllEloquentModels()
            .firstNotNullOfOrNull { model -> model.eloquentInfo()?.takeIf { TableName(name).matches(it.tableName) } }
    }
}

/** The model of the relation path in the call's [index]-th argument (0-based), from [base]'s model. */
class EloquentParametrizedRelationWrapper(
    private val base: EloquentInfoWrapper,
    private val index: Int,
    private val context: CompletionContext,
) : EloquentInfoWrapper() {
    override fun eloquentInfo(): EloquentInfo? {
        // Here the index is 0-based. `posts.comments` splits on dots into two relation names.
        val path = context.getParameter(index).getStringValue()?.value ?: return null
        return base.related(path.split('.')).eloquentInfo()
    }
}

/** A factory's magic `hasPosts(…)`/`forAuthor(…)`: the model of the relation the method names. */
object EloquentFactoryMagicMethodWrapper {
    @JvmField
    val factory: (CompletionContext) -> EloquentInfoWrapper? = factory@{ context ->
        val call = context.getMethodReference() ?: return@factory null
        val name = call.name ?: return@factory null
        // `hasPosts` gives `posts` and `forAuthor` gives `author`. A name with neither prefix is
        // only decapitalised.
        val relation = (if (name.startsWith("has")) name.removePrefix("has") else name.removePrefix("for")).decapitalize()
        EloquentMethodClassWrapper(call).related(listOf(relation))
    }
}
