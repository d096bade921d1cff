// Stand-in for the PHP plug-in's type: a plain ordered set of type strings (class FQNs with a leading backslash, or primitive names).
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhpType {
    /** The empty type; adding to it gives a new type and leaves it empty. */
    public static final PhpType EMPTY = new PhpType();

    private final LinkedHashSet<String> types = new LinkedHashSet<>();

    public PhpType add(String type) {
        if (type == null || type.isEmpty()) return this;
        if (this == EMPTY) return new PhpType().add(type);
        types.add(type);
        return this;
    }

    public PhpType add(PhpType type) {
        if (type == null || type.types.isEmpty()) return this;
        if (this == EMPTY) return new PhpType().add(type);
        types.addAll(type.types);
        return this;
    }

    /** The types, generic parameters (Collection<User>) cut off. */
    public Set<String> getTypes() {
        Set<String> result = new LinkedHashSet<>();
        for (String type : types) {
            int lt = type.indexOf('<');
            result.add(lt > 0 ? type.substring(0, lt) : type);
        }
        return result;
    }

    /** The types with their generic parameters, as written. */
    public Set<String> getTypesWithParametrisedParts() {
        return new LinkedHashSet<>(types);
    }

    /** The generic parameters of one type: \Collection<\User, int> gives [\User, int]. */
    public static List<String> getParametrizedParts(String type) {
        List<String> parts = new ArrayList<>();
        int lt = type.indexOf('<');
        int gt = type.lastIndexOf('>');
        if (lt < 0 || gt < lt) return parts;
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : type.substring(lt + 1, gt).toCharArray()) {
            if (c == '<') depth++;
            if (c == '>') depth--;
            if (c == ',' && depth == 0) {
                parts.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.toString().trim().length() > 0) parts.add(current.toString().trim());
        return parts;
    }

    /** The type with its deferred parts resolved: types here are always complete, so an equal copy. */
    public PhpType global(Project project) {
        // The PHP plug-in resolves signature types that start with '#' here; this stub never does,
        // so such strings stay as written.
        return new PhpType().add(this);
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhpType && ((PhpType) o).types.equals(types);
    }

    @Override
    public int hashCode() {
        return types.hashCode();
    }

    @Override
    public String toString() {
        return String.join("|", types);
    }
}
