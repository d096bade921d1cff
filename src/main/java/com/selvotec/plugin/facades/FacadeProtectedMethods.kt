package com.selvotec.plugin.facades

/**
 * The protected static methods of the framework's Facade base class. A call of one of these names
 * on a facade resolves to the facade's own declaration rather than to the class behind it.
 */
object FacadeProtectedMethods {
    /**
     * Returned as is for every name in the set below.
     */
    private const val facadeFqn = "\\Illuminate\\Support\\Facades\\Facade"

    /**
     * Names match exactly, case included; any other name gives null.
     */
    private val protectedMethods = setOf(
        "resolveFacadeInstance", "getFacadeAccessor", "createFreshMockInstance", "createMock", "isMock",
        "getMockableClass",
    )

    /** The class declaring [methodName] as a protected facade method, or null. */
    fun getFacadeClass(methodName: String): String? = if (methodName in protectedMethods) facadeFqn else null
}
