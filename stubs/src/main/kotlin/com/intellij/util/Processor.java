// Stand-in for the IntelliJ Platform's processor: takes items one by one; false stops the walk.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
    boolean process(T t);
}
