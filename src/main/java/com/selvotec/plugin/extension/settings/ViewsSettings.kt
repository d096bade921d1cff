package com.selvotec.plugin.extension.settings

/** Where the project's views live and how their names are written; the framework's defaults. */
class ViewsSettings {
    /** File suffixes of views, the longer before the shorter that ends it. */
    val suffixesSet: Set<String> = linkedSetOf(".blade.php", ".php")

    /** Joins the folders of a view's path in its name: `layouts/app` is `layouts.app`. */
    val viewDelimiter: String = "."

    /** Whether [defaultViewsPath] is a view folder, as `config/view.php` has it by default. */
    val useDefaultViews: Boolean = true

    /**
     * A relative path; the views in it are named without a `namespace::` part.
     */
    val defaultViewsPath: String = "resources/views"

    /** The default folder's views have no `namespace::` part. */
    val defaultViewsNamespace: String = ""
}
