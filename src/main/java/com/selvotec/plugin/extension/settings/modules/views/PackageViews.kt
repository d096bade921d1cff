package com.selvotec.plugin.extension.settings.modules.views

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot

/** The view folders that service providers under the vendor folder register with `loadViewsFrom(<path>, '<namespace>')`. */
class PackageViews(private val settings: LaravelIdeaSettings) {
    /**
     * The second argument is the namespace and the first is the folder; the default suffixes and
     * delimiter apply.
     */
    fun getPackageViewFolders(): ProjectViewInfo =
        ProjectViewInfo(settings.config.vendorProviderPaths("loadViewsFrom").map { (namespace, path) -> ProjectViewRoot(namespace, path) })
}
