// Stand-in for the PHP plug-in's member modifier: access level and static/abstract/final flags.
package com.jetbrains.php.lang.psi.elements;

public final class PhpModifier {
    public enum Access {
        PUBLIC, PROTECTED, PRIVATE;

        public boolean isPublic() {
            return this == PUBLIC;
        }

        public boolean isProtected() {
            return this == PROTECTED;
        }

        public boolean isPrivate() {
            return this == PRIVATE;
        }
    }

    private final Access access;
    private final boolean isStatic;
    private final boolean isAbstract;
    private final boolean isFinal;

    public PhpModifier(Access access, boolean isStatic, boolean isAbstract, boolean isFinal) {
        this.access = access;
        this.isStatic = isStatic;
        this.isAbstract = isAbstract;
        this.isFinal = isFinal;
    }

    public Access getAccess() {
        return access;
    }

    public boolean isPublic() {
        return access.isPublic();
    }

    public boolean isProtected() {
        return access.isProtected();
    }

    public boolean isPrivate() {
        return access.isPrivate();
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isFinal() {
        return isFinal;
    }

    @Override
    public String toString() {
        return access.name().toLowerCase() + (isStatic ? " static" : "") + (isAbstract ? " abstract" : "") + (isFinal ? " final" : "");
    }
}
