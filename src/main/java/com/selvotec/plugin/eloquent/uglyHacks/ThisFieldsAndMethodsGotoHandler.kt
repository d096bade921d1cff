package com.selvotec.plugin.eloquent.uglyHacks

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Inside a model, the magic members have no declaration the PHP index knows: `$this->posts` goes
 * to the relation method, `$this->title` to the column's declaration in the migrations, and
 * `$this->published()` to the scope method `scopePublished`.
 */
class ThisFieldsAndMethodsGotoHandler : GotoHandler {
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        if (sourceElement.node.elementType != PhpTokenTypes.IDENTIFIER) return null
        val reference = sourceElement.parent
        val name = sourceElement.text
        val targets: List<PsiElement> = when (reference) {
            is MethodReference -> {
                val model = reference.thisModel() ?: return null
                listOfNotNull(model.realModelClass.findMethodByName("scope" + name.replaceFirstChar { it.uppercase() }))
            }
            is FieldReference -> {
                val model = reference.thisModel() ?: return null
                model.relations[name]?.let { listOf(it.method) }
                    ?: if (model.fields.any { it.name == name }) columnDeclarations(model, name) else emptyList()
            }
            else -> return null
        }
        return targets.takeIf { it.isNotEmpty() }?.toTypedArray()
    }

    /**
     * The strings in the migrations' `up()` that add [column] to the model's table or rename a
     * column to it: `$table->string('title')`, `$table->renameColumn('body', 'content')`.
     */
    private fun columnDeclarations(model: EloquentInfo, column: String): List<PsiElement> {
        val settings = LaravelIdeaSettings.getInstance(model.realModelClass.project)
        val manager = PsiManager.getInstance(settings.project)
        val files = settings.getProjectFile("database/migrations")?.children.orEmpty().sortedBy { it.name }.mapNotNull { manager.findFile(it) }
        val schemaCalls = files.flatMap { file ->
            val up = PsiTreeUtil.findChildrenOfType(file, Method::class.java).firstOrNull { it.name == "up" }
            PsiTreeUtil.findChildrenOfType(up, MethodReference::class.java).filter {
                it.name in setOf("create", "table") && (it.classReference as? ClassReference)?.name == "Schema" &&
                    (it.getParameter(0) as? StringLiteralExpression)?.contents == model.tableName
            }
        }
        return schemaCalls.flatMap { call ->
            val argument = call.getParameter(1)
            val closure = argument as? Function ?: PsiTreeUtil.findChildOfType(argument, Function::class.java)
            val table = closure?.parameters?.firstOrNull()?.name
            PsiTreeUtil.findChildrenOfType(closure, MethodReference::class.java).mapNotNull { column ->
                val index = if (column.name == "renameColumn") 1 else 0
                column.takeIf { (it.classReference as? Variable)?.name == table && !it.name.orEmpty().startsWith("drop") }
                    ?.getParameter(index) as? StringLiteralExpression
            }.filter { it.contents == column }
        }
    }
}
