/*
 * Four quick fixes for the guarded-attribute check. Two of them edit the PHP source through the
 * file's document, and two record exclusions in the project's inspection settings. The source
 * edits work on raw text offsets, inserting or replacing strings rather than building PSI. They
 * therefore depend on offsets read just before the edit. The exclusion fixes add either
 * `Model::attribute` or the bare attribute to the same exclusion list.
 */
package com.selvotec.plugin.eloquent.inspections.guarded_fields

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/** Adds the key to the model's own `$fillable`, declaring the property when the model has none. */
class EloquentGuardedAttributeQuickFix(private val attribute: String, private val model: Fqn) : LocalQuickFix {
    override fun getFamilyName() = "Add to the fillable attributes"
    /**
     * Unlike the name, the family name holds no attribute or model, so it is the same for every
     * instance.
     */
    override fun getName() = "Add $attribute to the fillable attributes of ${model.className}"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // Takes the first class indexed under the FQN; when none is found the fix does nothing.
        val phpClass = PhpIndex.getInstance(project).getClassesByFQN(model.value).firstOrNull() ?: return
        val document = PsiDocumentManager.getInstance(project).getDocument(phpClass.containingFile)
        // Looks only for a non-constant field declared in the model itself. If its default is not
        // an array literal, the else branch declares a new `$fillable`.
        val array = phpClass.findOwnFieldByName("fillable", false)?.defaultValue as? ArrayCreationExpression
        if (array != null) {
            // After the last entry, so a trailing comma or a multi-line layout stays as it is.
            val last = array.children.lastOrNull { it is ArrayHashElement || it.node.elementType == PhpElementTypes.ARRAY_VALUE }
            // With no entries, the insertion point is just before the closing bracket: for `[]`
            // spanning 100–102 the offset is 101, giving `['email']`.
            val offset = last?.textRange?.endOffset ?: (array.textRange.endOffset - 1)
            // A non-empty array gets a leading comma: `['name']` becomes `['name', 'email']`.
            document.replaceString(offset, offset, if (last == null) "'$attribute'" else ", '$attribute'")
        } else {
            // Searches the class text for the first `{` after the name, then converts back to a
            // file offset one past it. For a class starting at 10 whose name ends at 22, the
            // search starts at index 12; a brace at index 14 gives offset 25.
            val brace = phpClass.textRange.startOffset + phpClass.text.indexOf('{', phpClass.nameIdentifier.textRange.endOffset - phpClass.textRange.startOffset) + 1
            // The property goes on its own line right after the brace, indented by four spaces
            // whatever the file uses.
            document.replaceString(brace, brace, "\n    protected \$fillable = ['$attribute'];\n")
        }
    }
}

/** Calls `forceFill`/`forceCreate` in place of `fill`/`create`, which skip the mass-assignment guard. */
class EloquentGuardedAttributeForceFillQuickFix(private val method: String) : LocalQuickFix {
    /**
     * `fill` becomes `forceFill`, and `create` becomes `forceCreate`.
     */
    private val forced = "force" + method.replaceFirstChar { it.uppercase() }

    override fun getFamilyName() = "Use the force variant"
    override fun getName() = "Use $forced()"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // Walks up from the problem element to the nearest enclosing call with the original method
        // name, passing over calls of other names. Nothing happens if none matches.
        val call = generateSequence(descriptor.psiElement) { it.parent }.filterIsInstance<MethodReference>().firstOrNull { it.name == method } ?: return
        // Finds the name token among the call's direct children by its text, so only that token is
        // replaced and the receiver and arguments stay untouched.
        val name = generateSequence(call.firstChild) { it.nextSibling }.firstOrNull { it.text == method } ?: return
        PsiDocumentManager.getInstance(project).getDocument(call.containingFile)
            .replaceString(name.textRange.startOffset, name.textRange.endOffset, forced)
    }
}

/** Leaves the key of this one model alone from now on (`\App\Models\User::email`). */
class EloquentGuardedAttributeAndClassExcludeFix(private val attribute: String, private val model: Fqn) : LocalQuickFix {
    override fun getFamilyName() = "Exclude the attribute of this model"
    override fun getName() = "Exclude $attribute of ${model.className} from the check"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // The entry is the model's Fqn joined to the attribute with `::`, narrower than the bare
        // attribute the next fix stores.
        LaravelIdeaSettings.getInstance(project).inspections.unguardedFieldExclusionList.add(model + "::" + attribute)
    }
}

/** Leaves the key alone on every model from now on. */
class EloquentGuardedAttributeExcludeFix(private val attribute: String) : LocalQuickFix {
    override fun getFamilyName() = "Exclude the attribute"
    override fun getName() = "Exclude $attribute from the check"

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        LaravelIdeaSettings.getInstance(project).inspections.unguardedFieldExclusionList.add(attribute)
    }
}
