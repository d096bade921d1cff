// Stand-in for the IntelliJ Platform's plug-in manager: reads META-INF/plugin.xml from the class
// path (id, services, extensions, listeners, actions) and creates registered classes.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import org.w3c.dom.Element
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads only the first META-INF/plugin.xml on the class path, so this stub knows a single plug-in,
 * while the platform knows every loaded one. Because of that, getPluginByClass answers only for
 * classes of this class loader, and isPluginInstalled is true only for that one id.
 */
class PluginDescriptor(val pluginId: PluginId)

/** One registered extension: its qualified name, its XML attributes (and child tags) and, on demand, its instance. */
class ExtensionEntry(val qualifiedName: String, val attributes: Map<String, String>) {
    val implementationClassName: String?
        get() = attributes["implementationClass"] ?: attributes["implementation"] ?: attributes["instance"]
            ?: attributes["factoryClass"] ?: attributes["serviceImplementation"] ?: attributes["className"]
            ?: attributes["builderClass"]

    val instance: Any? by lazy { implementationClassName?.let { PluginManager.newInstance(it) } }
}

object PluginManager {
    private const val PLATFORM_NS = "com.intellij"
    private val descriptorXml: Element? by lazy {
        // Without a plugin.xml on the class path, the descriptor stays null and every extension,
        // action and listener list is empty, whereas the platform always has its plug-ins.
        val url = PluginManager::class.java.classLoader.getResource("META-INF/plugin.xml") ?: return@lazy null
        url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
    }

    val descriptor: PluginDescriptor? by lazy {
        val xml = descriptorXml ?: return@lazy null
        PluginDescriptor(PluginId.getId(xml.child("id")?.textContent?.trim().orEmpty()))
    }

    /** Every `<extensions>` entry, keyed by qualified extension-point name. */
    val extensions: Map<String, List<ExtensionEntry>> by lazy {
        val xml = descriptorXml ?: return@lazy emptyMap()
        xml.children("extensions").flatMap { block ->
            val ns = block.getAttribute("defaultExtensionNs").ifEmpty { PLATFORM_NS }
            // Some extensions give their values as child tags (an intention's <className>) instead.
            block.children().map { e -> ExtensionEntry("$ns.${e.tagName}", e.attributeMap() + e.children().associate { it.tagName to it.textContent.trim() }) }
        }.groupBy { it.qualifiedName }
    }

    /** `<action>` entries: id to attributes. */
    val actions: Map<String, Map<String, String>> by lazy {
        val xml = descriptorXml ?: return@lazy emptyMap()
        xml.children("actions").flatMap { it.descendants("action") }.associate { it.getAttribute("id") to it.attributeMap() }
    }

    private val instances = ConcurrentHashMap<String, Any>()

    fun newInstance(className: String): Any = instances.getOrPut(className) {
        val constructor = Class.forName(className).declaredConstructors.first { it.parameterCount == 0 }
        constructor.isAccessible = true
        constructor.newInstance()
    }

    fun extensionsOf(qualifiedName: String): List<ExtensionEntry> = extensions[qualifiedName].orEmpty()

    /** The registered implementation of a service interface, if plugin.xml names one. */
    fun serviceImplementation(serviceClass: Class<*>, projectLevel: Boolean): Class<*>? {
        val tag = if (projectLevel) "$PLATFORM_NS.projectService" else "$PLATFORM_NS.applicationService"
        val entry = extensionsOf(tag).firstOrNull {
            (it.attributes["serviceInterface"] ?: it.attributes["serviceImplementation"]) == serviceClass.name
        } ?: return null
        return Class.forName(entry.attributes["serviceImplementation"])
    }

    /** The listener classes that `<projectListeners>` registers for the topic of [listenerClass]. */
    fun projectListenerClassNames(listenerClass: Class<*>): List<String> =
        descriptorXml?.children("projectListeners").orEmpty()
            .flatMap { it.children("listener") }.filter { it.getAttribute("topic") == listenerClass.name }.map { it.getAttribute("class") }

    @JvmStatic
    fun getPluginByClass(aClass: Class<*>): PluginDescriptor? =
        descriptor?.takeIf { aClass.classLoader == PluginManager::class.java.classLoader }

    @JvmStatic
    fun isPluginInstalled(id: PluginId): Boolean = descriptor?.pluginId == id

    private fun Element.children(tag: String? = null): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
            .filter { tag == null || it.tagName == tag }

    private fun Element.child(tag: String): Element? = children(tag).firstOrNull()

    private fun Element.descendants(tag: String): List<Element> =
        getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun Element.attributeMap(): Map<String, String> =
        (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
}
