package com.selvotec.plugin.eloquent

/** Eloquent classes that the plug-in looks up in the project's index. */
object EloquentSpecificClasses {
    const val eloquentModelClass = "\\Illuminate\\Database\\Eloquent\\Model"
    const val eloquentScopeAttributeFqn = "\\Illuminate\\Database\\Eloquent\\Attributes\\Scope"
}
