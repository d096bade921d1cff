package com.selvotec.plugin.packages.models

/** What the settings tell of a supported package: its home page, a line on it and the features the plug-in adds. */
class PackageDescription(val url: String, val text: String, val featuresHtml: String)
