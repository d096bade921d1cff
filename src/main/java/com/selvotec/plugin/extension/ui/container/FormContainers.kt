package com.selvotec.plugin.extension.ui.container

import com.lorlalin.plugin_pack.container.FormContainer

/** An empty form of the plug-in's dialogs. */
fun createFormContainer(): FormContainer = FormContainer()
