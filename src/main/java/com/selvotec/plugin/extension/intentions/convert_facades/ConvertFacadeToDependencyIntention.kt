/*
 * Offers an editor intention that rewrites static facade calls inside a method into calls on an
 * injected dependency. isAvailable and invoke both find the class reference at the caret and
 * resolve its facade FQN, either from a Facades namespace or through the configured alias map.
 * invoke gathers candidate contracts by matching the method names called on that reference against
 * each implemented or extended type. It then chains two popups, contract first and placement
 * second. The chosen pair reaches applyIntention, which derives a free variable name, moves
 * matching calls onto the new variable, and adds a promoted constructor property or a method
 * parameter.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.normalizedNamespace
import com.selvotec.plugin.extension.intentions.CodeEditUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize
import icons.LaravelIcons

class ConvertFacadeToDependencyIntention : HighPriorityAction, IntentionAction, Iconable
{
    override fun getIcon(flags: Int) = LaravelIcons.laravel

    override fun getPriority() = PriorityAction.Priority.TOP

    override fun startInWriteAction() = true

    override fun getFamilyName() = "Convert Facade call to Dependency"

    override fun getText() = "Convert Facade call to Dependency"

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean
    {
        if (editor == null || file == null) return false

        val settings = LaravelIdeaSettings.getInstance(project)

        // Availability also requires constructor property promotion to be enabled, even for the
        // method-parameter placement; invoke checks only the disabled flag.
        if (settings.disabled() || !settings.codeGeneration.useConstructorPropertyPromotion())
        {
            return false
        }

        val classReference: ClassReference = getClassReference(editor, file) ?: return false
        // The reference must sit inside a method, because applyIntention and
        // possibleImplementations both walk up to it and stop when there is none.
        PsiTreeUtil.getParentOfType(classReference, Method::class.java)
            ?: return false
        
        val facadeFqn = getFacadeFqn(classReference, settings)

        // A null or empty FQN hides the intention.
        return (facadeFqn?.isNotEmpty() == true)
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?)
    {
        if (editor == null || file == null)
        {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(project)

        if (settings.disabled())
        {
            return
        }

        val classReference: ClassReference = getClassReference(editor, file) ?: return
        // A null result means there is no enclosing method; a non-null list can still be empty
        // when no contract shares a called method name.
        val possibleContracts: List<FacadeDependency> = possibleImplementations(classReference)
            ?: return


        // Let the user pick the contract, then the placement of the dependency
        JBPopupFactory.getInstance()
            .createListPopup(
                FacadeContractReplacementSelectionListStep(
                    project,
                    possibleContracts
                )
                { position: DependencyPlacement, contract: FacadeDependency ->
                    runUndoTransparentWriteAction {
                        // Runs after the placement popup closes; the placement step already wraps
                        // this callback in a write command, and the edit itself is
                        // undo-transparent.
                        applyIntention(classReference, 
                            position, contract)
                    }
                })
            .showInBestPositionFor(editor)
    }

    fun applyIntention(
        element: ClassReference,
        placement: DependencyPlacement,
        contract: FacadeDependency
    ) {
        // Get the required elements
        val operatedMethod = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return
        val containingClass = operatedMethod.containingClass ?: return
        val project = element.project
        
        // Get all public method names of the contract classes
        val implementationMethodNames = LaravelIdeaSettings.getInstance(project).phpIndex.getAnyByFQN(contract.fqn.value).flatMap { phpClass ->
                phpClass.getPublicMethods().map { it.name }
            }

        // The facade's short name with its first letter lower-cased seeds the name, so Cache
        // becomes cache; a reference without a name falls back to dependency.
        val baseFieldName = element.name?.decapitalize() ?: "dependency"
        // Constructor placement checks field names and method placement checks parameter names of
        // the operated method, both through CodeEditUtil, so the final name may differ from the
        // base.
        val fieldName = when (placement)
        {
            DependencyPlacement.CONSTRUCTOR -> 
                CodeEditUtil.getUnusedFieldName(operatedMethod, baseFieldName)

            DependencyPlacement.METHOD     ->
                CodeEditUtil.getUnusedParameterName(operatedMethod, baseFieldName)
        }

        // Create variable
        val isConstructor = placement == DependencyPlacement.CONSTRUCTOR
        // The created reference goes to replaceClassReferenceWithVariable with a predicate that is
        // true only for calls whose name is a public method of the contract, so calls the contract
        // lacks are not passed on.
        val variableReference: PhpReference =
            CodeEditUtil.createVariable(project, fieldName, isConstructor)

        // Replace the facade calls to contract methods with the new variable
        CodeEditUtil.replaceClassReferenceWithVariable(
            operatedMethod,
            element,
            variableReference,
        ) { methodReference: MethodReference ->
            implementationMethodNames.contains(methodReference.name)
        }

        // Add the dependency
        when (placement)
        {
            DependencyPlacement.CONSTRUCTOR -> {
                // Nothing is added when getOrCreateConstructor yields null, but the calls have
                // already been rewritten by this point.
                CodeEditUtil.getOrCreateConstructor(containingClass)?.let { constructor ->
                    CodeEditUtil.addPromotedProperty(
                        constructor,
                        contract.fqn,
                        fieldName
                    )
                }
            }

            DependencyPlacement.METHOD     -> {
                CodeEditUtil.addParameterToMethod(
                    operatedMethod,
                    contract.fqn,
                    fieldName
                )
            }
        }
    }

    // Finds the ClassReference at the caret
    fun getClassReference(editor: Editor, file: PsiFile): ClassReference? {
        // Takes the leaf token under the caret and checks its parent. With Cache::get() and the
        // caret on get, the parent is the MethodReference, and its first ClassReference child,
        // Cache, is returned.
        val rawElement = file.findElementAt(editor.caretModel.offset)
        val elementParent = rawElement?.parent as? PhpReference
        return when (elementParent) {
            is MethodReference -> {
                PsiTreeUtil.getChildOfType(elementParent, ClassReference::class.java)
            }
            is ClassReference -> {
                elementParent
            }
            else -> null
        }
    }


    // Resolves the facade FQN directly or through a configured alias
    private fun getFacadeFqn(classReference: ClassReference, settings: LaravelIdeaSettings): String? {
        val facadeFqn = classReference.fqn ?: return null
        if (!facadeFqn.looksLikeARealClassFqn()) {
            return null
        }

        // Any FQN that contains a Facades namespace segment counts as a facade directly. Otherwise
        // the FQN must be a key in the configured alias map, or the result is null.
        if (facadeFqn.contains("\\Facades\\")) {
            return facadeFqn.normalizedNamespace
        }
        
        // Try to resolve alias if not in Facades namespace
        return settings.facades.aliases[facadeFqn]
    }



    // Helper function to collect all used method names from the operated method
    private fun collectUsedMethodNames(classReference: ClassReference, operatedMethod: Method): List<String> {
        // Get all method references from the operated method to know which methods are used
        // Names come only from calls whose class reference is this exact element, deduplicated.
        return PsiTreeUtil.collectElementsOfType(operatedMethod, MethodReference::class.java)
            .filter { it.classReference == classReference }
            .mapNotNull { it.name }
            .distinct()
    }

    private fun possibleImplementations(classReference: ClassReference): List<FacadeDependency>? {
        val operatedMethod = PsiTreeUtil.getParentOfType(classReference, Method::class.java) ?: return null
        val methodNames = collectUsedMethodNames(classReference, operatedMethod)

        // Collect fitting interfaces first, then classes
        val implementations = collectFitting(classReference, methodNames, DependencyInjectionType.INTERFACE)
        // Interfaces come before classes whatever their match counts, so the sort in
        // collectFitting orders entries only within each group.
        val superClasses = collectFitting(classReference, methodNames, DependencyInjectionType.CLASS)        
        return implementations + superClasses
    }

    private fun collectFitting(
        classReference: ClassReference, methodNames: List<String>,
        dependencyInjectionType: DependencyInjectionType
    ): List<FacadeDependency> {
        val project = classReference.project
        val settings = LaravelIdeaSettings.getInstance(project)
        // This is resolved again on each call, so possibleImplementations resolves the facade
        // twice; an unresolvable facade gives no candidates.
        val facadeFqn: String = getFacadeFqn(classReference, settings) ?: return emptyList()
        // The filter for the injection type decides which implemented or extended types of the
        // facade are considered.
        val implementations = settings.facades.collectImplementedOrExtended(facadeFqn, dependencyInjectionType.collectionFilter())
        val implementationsWithMethodCounts = implementations
            .map {
                it to settings.phpIndex.getAnyByFQN(it.value).flatMap { phpClass: PhpClass ->
                    phpClass.getPublicMethods().map { it.name }
                }
            }
            .map {
            // intersect builds a set, so each shared name counts once. With used methods get and
            // put, a contract exposing get, put and has scores 2, and one exposing only get scores
            // 1.
            Pair(it.first, it.second
                .intersect(methodNames)
                .size)
        }

        // Return the ones with used methods, sorted by the number of matching methods
        return implementationsWithMethodCounts
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .distinctBy { it.first.value }
            .map {
                // Sorting runs before distinctBy, so a repeated FQN keeps its highest-scoring
                // entry; entries with a score of zero were already dropped.
                FacadeDependency(it.first, dependencyInjectionType)
            }
    }
}
