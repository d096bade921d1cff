// Stand-in for the YAML plug-in's PSI: a .yml/.yaml file parsed (with snakeyaml) into documents of
// mappings, sequences and scalars, each element spanning its text.
package org.jetbrains.yaml.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.tree.IElementType
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.nodes.MappingNode
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.ScalarNode
import org.yaml.snakeyaml.nodes.SequenceNode

object YAMLLanguage : Language("yaml")

private val ELEMENT = IElementType("YAML_ELEMENT", YAMLLanguage)

interface YAMLFile : PsiFile {
    val documents: List<YAMLDocument>
}

class YAMLFileImpl(project: Project, file: VirtualFile?, text: String) :
    PsiFileImpl(IElementType("YAML_FILE", YAMLLanguage), project, file, text, YAMLLanguage), YAMLFile {
    /**
     * Malformed YAML makes snakeyaml throw here, so no file is built, unlike the YAML plug-in's
     * parser, which gives a tree with error elements.
     */
    override val documents = Yaml().composeAll(text.reader()).map { YAMLDocument(value(it)).spanning(it, it) }.toList()

    init {
        documents.forEach { addChild(it) }
    }

    private fun value(node: Node): YAMLValue = when (node) {
        is MappingNode -> YAMLMapping(node.value.map { YAMLKeyValue((it.keyNode as? ScalarNode)?.value.orEmpty(), value(it.valueNode)).spanning(it.keyNode, it.valueNode) })
        is SequenceNode -> YAMLSequence(node.value.map { YAMLSequenceItem(value(it)).spanning(it, it) })
        else -> YAMLScalar((node as? ScalarNode)?.value.orEmpty())
    }.spanning(node, node)

    private fun <T : PsiElementBase> T.spanning(first: Node, last: Node) = apply { setRange(first.startMark.index, last.endMark.index) }
}

open class YAMLPsiElement(children: List<YAMLPsiElement?>) : PsiElementBase(ELEMENT) {
    init {
        children.filterNotNull().forEach { addChild(it) }
    }
}

class YAMLDocument(val topLevelValue: YAMLValue?) : YAMLPsiElement(listOf(topLevelValue))

abstract class YAMLValue(children: List<YAMLPsiElement>) : YAMLPsiElement(children)

class YAMLMapping(val keyValues: List<YAMLKeyValue>) : YAMLValue(keyValues) {
    fun getKeyValueByKey(key: String): YAMLKeyValue? = keyValues.firstOrNull { it.keyText == key }
}

class YAMLKeyValue(val keyText: String, val value: YAMLValue?) : YAMLPsiElement(listOf(value)) {
    val valueText: String get() = (value as? YAMLScalar)?.textValue.orEmpty()
}

class YAMLSequence(val items: List<YAMLSequenceItem>) : YAMLValue(items)

class YAMLSequenceItem(val value: YAMLValue?) : YAMLPsiElement(listOf(value))

class YAMLScalar(val textValue: String) : YAMLValue(emptyList())
