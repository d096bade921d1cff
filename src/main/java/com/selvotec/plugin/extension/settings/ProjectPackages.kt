package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.packages.BasePackageSupport

/**
 * The package supports that are on for the project. None is in the build yet, so both lists are
 * empty until the package areas join.
 */
class ProjectPackages(@Suppress("unused") private val settings: LaravelIdeaSettings) {
    fun enabledPackages(): List<BasePackageSupport> = emptyList()

    fun enabledAdditionalSupport(): List<Any> = emptyList()
}
