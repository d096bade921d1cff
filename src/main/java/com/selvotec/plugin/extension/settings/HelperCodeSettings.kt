package com.selvotec.plugin.extension.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** How the helper code is written; shared by the project's team, so kept in the project settings. */
class HelperCodeSettings {
    /** `;`-joined prefixes stripped from table names, for prefixes set outside config/database.php. */
    var tablePrefixes: String = ""
    /**
     * Whether facade aliases are part of the helper code.
     */
    var addFacadeAliases: Boolean = true
    /**
     * Whether an ignore file is written in the helper directory.
     */
    var addIgnoreFile: Boolean = true

    /** Use [dateClass] for date columns instead of the framework's default one. */
    var useProvidedDateClass: Boolean = false
    /**
     * The escaped backslashes make the value `\Illuminate\Support\Carbon`. It is used only when
     * useProvidedDateClass is on.
     */
    var dateClass: String = "\\Illuminate\\Support\\Carbon"

    /** Decimal columns as `string` instead of `string|float`. */
    var decimalAsString: Boolean = false
}

/** Whether and where this user gets the helper code: a user's own choice, so kept in the workspace. */
class PersonalHelperCodeSettings {
    /**
     * Off for this user alone; the global switch in afterConfigurationTask must also be on.
     */
    var generateHelperCode: Boolean = true
    /**
     * Whether the helper directory is added to the PHP include path.
     */
    var addDirectoryToPhpIncludePath: Boolean = true

    /** The helper directory, relative to the project. */
    var directory: String = "vendor/_helper_code"

    /** The id of the database meta source chosen when several are registered. */
    var modelsDatabaseMetaSource: String? = null
}

/** The plug-in's per-user project settings. */
@State(name = "LaravelIdeaPersonalSettings", storages = [Storage("workspace.xml")])
class LaravelIdeaPersonalSettings : PersistentStateComponent<LaravelIdeaPersonalSettings> {
    /**
     * Replaced whole on load, so readers should fetch it again rather than keep the old object.
     */
    var helperCode = PersonalHelperCodeSettings()

    /**
     * The component is its own state; its public properties are what gets written to
     * workspace.xml.
     */
    override fun getState(): LaravelIdeaPersonalSettings = this

    override fun loadState(state: LaravelIdeaPersonalSettings) {
        // Only helperCode is copied from the loaded state.
        helperCode = state.helperCode
    }
}
