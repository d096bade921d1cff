package com.selvotec.plugin.eloquent

/** Class attributes that newer framework versions offer in place of the model's array properties. */
object EloquentSpecificAttributes {
    /**
     * Each name below is this namespace plus the attribute's short name, keeping the leading
     * backslash of a fully qualified PHP name.
     */
    private const val ns = "\\Illuminate\\Database\\Eloquent\\Attributes\\"
    const val fillableAttributeFqn = ns + "Fillable"
    const val guardedAttributeFqn = ns + "Guarded"
    const val hiddenAttributeFqn = ns + "Hidden"
    const val visibleAttributeFqn = ns + "Visible"
    const val appendsAttributeFqn = ns + "Appends"
    const val touchesAttributeFqn = ns + "Touches"
    const val unguardedAttributeFqn = ns + "Unguarded"
    const val sluggableAttributeFqn = ns + "Sluggable"
}
