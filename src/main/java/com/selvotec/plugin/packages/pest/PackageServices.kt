package com.selvotec.plugin.packages.pest

import com.intellij.openapi.project.Project

/** The project's instance of a package support service. */
inline fun <reified T> Project.getPackageService(): T? = getService(T::class.java)
