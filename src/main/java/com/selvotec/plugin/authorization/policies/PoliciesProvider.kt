package com.selvotec.plugin.authorization.policies

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn

/** Tells which policy class guards which Eloquent model, and the abilities the policies define. */
interface PoliciesProvider {
    /** The models that have a policy. */
    val allModelFqn: Set<Fqn>

    /**
     * Nullable: a model may have no policy, and allModelFqn lists only the models that have one.
     */
    fun getPolicyFqn(modelFqn: Fqn, phpClass: PhpClass): Fqn?

    fun getModelFqn(policyFqn: String): String?

    /** The method names of every policy: the abilities they answer. */
    val allMethods: Set<String>

    /** The methods of the model's policy; null when the model has no policy. */
    fun getMethodsForModel(modelFqn: String): List<PolicyMethod>?
}

/**
 * An ability of a policy. [takesModel]: the method takes a model after the user (`view(User, Post)`),
 * so the check passes an instance; otherwise (`viewAny(User)`) it passes the class name.
 */
data class PolicyMethod(val policyFqn: String, val name: String, val takesModel: Boolean)
