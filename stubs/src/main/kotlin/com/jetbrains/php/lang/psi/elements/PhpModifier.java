// Stand-in for the PHP plug-in's member modifier: access level and static flag.
package com.jetbrains.php.lang.psi.elements;

/**
 * No abstract or final state, unlike the PHP plug-in's class.
 */
public final class PhpModifier {
    public enum Access {
        PUBLIC, PROTECTED, PRIVATE;

        public boolean isPublic() {
            return this == PUBLIC;
        }
    }

    private final Access access;
    private final boolean isStatic;

    public PhpModifier(Access access, boolean isStatic) {
        this.access = access;
        this.isStatic = isStatic;
    }

    public Access getAccess() {
        return access;
    }

    public boolean isPublic() {
        return access.isPublic();
    }

    public boolean isStatic() {
        return isStatic;
    }
}
