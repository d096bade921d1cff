package com.selvotec.plugin.extension.ui.container

import com.lorlalin.plugin_pack.container.FormContainer

import javax.swing.JPanel

/** An empty form of the plug-in's dialogs; [customize] adjusts its panel (a border, say). */
fun createFormContainer(customize: (JPanel) -> Unit = {}): FormContainer = FormContainer().also { customize(it.panel) }
