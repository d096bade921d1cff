/*
 * Offers Blade tag-name variants through the XML tag-name extension point, following the same
 * steps as the completion provider: component lookups for the prefix, a slot tag, then slots for
 * the enclosing component's raw parameters. It gets the tag and prefix directly and appends to the
 * caller's list rather than a result set. It returns early when the settings report the plugin
 * disabled.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlTagNameProvider
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class BladeXXmlTagNameProvider : XmlTagNameProvider {
    override fun addTagNameVariants(elements: MutableList<LookupElement>, tag: XmlTag, prefix: String) {
        val project = tag.project
        val settings = LaravelIdeaSettings.getInstance(project)

        if (settings.disabled())
            return

        settings
            .bladeComponentManager?.let { manager ->
                if (tag.isInBladeFile()) {
                    val tags = manager.getBladeComponentTags(BladeTagCompletionContext(settings))

                    elements += tags.mapNotNull { it.getLookupElement(settings, prefix) }

                    if (LaravelVersion.bladeComponents(settings.frameworkVersion)) {
                        // The platform-supplied prefix acts as the typed tag prefix, so "x" with a
                        // configured "x:" prefix yields plain "slot".
                        val slotTag = if (prefix == "x" && settings.state.bladeComponentTagPrefix == "x:") {
                            "slot"
                        } else settings.bladeComponentSlotTag

                        // An existing name attribute means only the bare slot tag is offered.
                        if (tag.getAttribute("name") != null) {
                            elements.add(SimpleLookup(slotTag, LaravelIcons.blade))
                        } else {
                            elements.add(LookupWithTextAddition(slotTag, " name=\"", "\""))
                        }

                        if (LaravelVersion.supportsNewXSlotSyntax(settings.frameworkVersion)) {
                            // Kept apart from the prefix parameter; a prefix equal to the slot tag
                            // leaves parameter names unprefixed.
                            val slotPrefix = when (prefix) {
                                settings.bladeComponentSlotTag -> ""
                                else -> "$slotTag:"
                            }
                            val parentTag = tag.parent as? XmlTag

                            // Without an enclosing XmlTag, or for a component with no known
                            // parameters, no slot entries are added.
                            parentTag?.let {
                                settings.laravel7BladeComponents.getRawComponentParameters(parentTag.name)?.all()?.forEach {
                                    elements.add(SimpleLookup("$slotPrefix$it", LaravelIcons.blade))
                                }
                            }
                        }
                    }
                }
            }
    }
}
