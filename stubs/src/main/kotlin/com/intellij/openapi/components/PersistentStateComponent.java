// Stand-in for the IntelliJ Platform's persistent state component: a service with a state bean.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
