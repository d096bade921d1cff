package com.lorlalin.plugin_pack.container.editors.conditional

import com.lorlalin.plugin_pack.container.editors.ContainerEditor

/** An editor of one value the user selects (a check box, a choice). */
interface SelectableContainerEditor : ContainerEditor
