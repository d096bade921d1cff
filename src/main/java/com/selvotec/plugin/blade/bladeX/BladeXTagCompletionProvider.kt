/*
 * Suggests Blade component tags and slot tags during code completion when the caret is on a tag
 * name in a Blade file. It builds one lookup per known component for the typed prefix. On versions
 * with Blade components it adds a slot tag. On versions with the newer slot syntax it also adds
 * one entry per raw parameter of the enclosing component tag.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.LaravelVersion
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.common.lookups.LookupWithTextAddition
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.getAllBefore
import icons.LaravelIcons

class BladeXTagCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // Only XML_NAME tokens whose parent is an XmlTag are handled; anything else returns with
        // no results.
        val xmlToken = (parameters.position as? XmlToken) ?: return

        if (xmlToken.tokenType != XmlTokenType.XML_NAME) return

        if (!xmlToken.isInBladeFile())
            return

        val xmlTag = (xmlToken.parent as? XmlTag) ?: return

        val project = xmlToken.project
        val settings = LaravelIdeaSettings.getInstance(project)

        // This prefix decides which lookup each component yields, whether the slot tag becomes
        // plain "slot", and whether parameter slots get a prefix.
        val tagPrefix = xmlTag.name.getAllBefore(':')

        settings
            .bladeComponentManager?.let { manager ->
                if (xmlTag.isInBladeFile()) {
                    val tags = manager.getBladeComponentTags(BladeTagCompletionContext(settings))

                    tags.mapNotNull { it.getLookupElement(settings, tagPrefix) }
                        .forEach(result::addElement)

                    if (LaravelVersion.bladeComponents(settings.frameworkVersion)) {
                        // Example: prefix "x" with configured component prefix "x:" gives "slot";
                        // any other combination uses the configured slot tag name.
                        val slotTag = if (tagPrefix == "x" && settings.state.bladeComponentTagPrefix == "x:") {
                            "slot"
                        } else settings.bladeComponentSlotTag

                        // A tag that already has a name attribute gets the bare slot tag;
                        // otherwise the lookup also inserts ` name="` and a closing quote.
                        if (xmlTag.getAttribute("name") != null) {
                            result.addElement(SimpleLookup(slotTag, LaravelIcons.blade))
                        } else {
                            result.addElement(LookupWithTextAddition(slotTag, " name=\"", "\""))
                        }

                        if (LaravelVersion.supportsNewXSlotSyntax(settings.frameworkVersion)) {
                            // A prefix equal to the slot tag means bare parameter names; otherwise
                            // slot tag "slot" and parameter "title" give "slot:title".
                            val prefix = when (tagPrefix) {
                                settings.bladeComponentSlotTag -> ""
                                else -> "$slotTag:"
                            }
                            val parentTag = xmlTag.parent as? XmlTag

                            parentTag?.let {
                                // Parameters are found by the enclosing tag's name; a null result
                                // adds nothing.
                                settings.laravel7BladeComponents.getRawComponentParameters(parentTag.name)?.all()?.forEach {
                                    result.addElement(SimpleLookup("$prefix$it", LaravelIcons.blade))
                                }
                            }
                        }
                    }
                }
            }
    }
}
