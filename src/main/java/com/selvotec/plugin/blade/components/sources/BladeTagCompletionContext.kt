package com.selvotec.plugin.blade.components.sources

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** What a listing of component tags is asked for: the project's settings. */
class BladeTagCompletionContext(val settings: LaravelIdeaSettings)
