/*
 * Turns configured path, namespace, prefix and view-namespace strings into a Blade component root
 * that is added to the context's dynamic config.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot

class BladeViewPath : DynamicConfigRegistrar {
    var path: String = ""
    var namespace: String = ""
    var prefix: String = ""
    var viewNamespace: String = ""

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.bladeComponentRoots.add(
            BladeComponentRoot(
                context.calculatePath(path) ?: return,
                namespace,
                prefix,
                viewNamespace
            )
        )
    }
}
