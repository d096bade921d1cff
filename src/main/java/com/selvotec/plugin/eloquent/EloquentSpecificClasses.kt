package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.classNames.Fqn

/** Eloquent classes that the plug-in looks up in the project's index. */
object EloquentSpecificClasses {
    /**
     * Plain const strings with a leading backslash; the factory names further down are wrapped in
     * Fqn instead.
     */
    const val eloquentModelClass = "\\Illuminate\\Database\\Eloquent\\Model"
    const val eloquentScopeAttributeFqn = "\\Illuminate\\Database\\Eloquent\\Attributes\\Scope"
    const val eloquentBuilderFqn = "\\Illuminate\\Database\\Eloquent\\Builder"
    /**
     * Reached only through isEloquentQueryBuilderFqn, which cuts generics first, so
     * `\Illuminate\Database\Query\Builder<int>` matches while a name without the leading backslash
     * does not.
     */
    private const val queryBuilderFqn = "\\Illuminate\\Database\\Query\\Builder"

    val factoryFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Factories\\Factory")

    /** `#[UseModel(Post::class)]` on a factory names its model. */
    val factoryUseModelAttribute = Fqn("\\Illuminate\\Database\\Eloquent\\Factories\\Attributes\\UseModel")

    /** `#[UseFactory(PostFactory::class)]` on a model names its factory. */
    val useFactoryAttributeFqn = Fqn("\\Illuminate\\Database\\Eloquent\\Attributes\\UseFactory")

    /** The Eloquent collection of [model]s, with the model as its generic part so types lead back to it. */
    fun getCollectionFqn(model: Fqn): String = "\\Illuminate\\Database\\Eloquent\\Collection<int,${model.value}>"

    /** The Eloquent or the base query builder, generic parts ignored. */
    fun isEloquentQueryBuilderFqn(fqn: String): Boolean = fqn.substringBefore('<') in setOf(eloquentBuilderFqn, queryBuilderFqn)
}
