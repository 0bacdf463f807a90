package com.cyderex.mf.core;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.Set;

import javassist.util.proxy.MethodFilter;

/**
 * Filter used to intercept only methods whose names are not among those of
 * {@link IModelElement} and {@link ModelElement}, nor "clone" and "finalize".
 */
enum ModelMethodFilter implements MethodFilter {

    INSTANCE;
    /**
     * Names come from both getMethods and getDeclaredMethods, so public inherited and non-public
     * own methods are both excluded.
     */
    private Set<String> unhandledMethodNames = Sets.newHashSet("clone", "finalize");

    ModelMethodFilter() {
        for (Method method : IModelElement.class.getMethods()) {
            unhandledMethodNames.add(method.getName());
        }
        for (Method method : IModelElement.class.getDeclaredMethods()) {
            unhandledMethodNames.add(method.getName());
        }
        for (Method method : ModelElement.class.getMethods()) {
            unhandledMethodNames.add(method.getName());
        }
        for (Method method : ModelElement.class.getDeclaredMethods()) {
            unhandledMethodNames.add(method.getName());
        }
    }

    @Override
    public boolean isHandled(Method method) {
        // Matching is by name only, so any overload sharing an excluded name is never handled.
        return !unhandledMethodNames.contains(method.getName());
    }
}
