package com.selvotec.plugin.extension.settings

/** Per-project switches of the Eloquent support. */
class EloquentServiceSettings {
    /**
     * When true, the unguarded-attribute inspection stays off in this project.
     */
    var isUnguardedInspectionDisabled: Boolean = false
}

/** Per-project inspection options. */
class InspectionsSettings {
    /** Keys the guarded-attribute check leaves alone: `email`, or `\App\Models\User::email` for one model. */
    var unguardedFieldExclusionList: MutableCollection<String> = mutableListOf()
}
