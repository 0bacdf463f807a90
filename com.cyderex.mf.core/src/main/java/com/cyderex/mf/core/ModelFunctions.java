/*
 * Supplies Guava functions over model elements: one shared, stateless function maps an element to
 * its public type, and a factory builds functions that read a chosen string property from each
 * element.
 */
package com.cyderex.mf.core;

import com.google.common.base.Function;

/**
 * Class holding a set of common functions.
 */
public final class ModelFunctions {
    
    private enum PublicTypeFunction implements Function<IModelElement, Class<? extends IModelElement>> {
        
        /**
         * The only constant, so publicTypeFunction returns this same object on every call.
         */
        INSTANCE;

        @Override
        public Class<? extends IModelElement> apply(IModelElement elem) {
            return elem.getPublicType();
        }
    
    }
    
    private static final class StringPropertyFunction implements Function<IModelElement, String> {
        
        private Class<? extends IModelProperty> prop;

        public StringPropertyFunction(Class<? extends IModelProperty> prop) {
            this.prop = prop;
        }

        @Override
        public String apply(IModelElement input) {
            return input.getStringValue(prop);
        }
    
    }
    
    public static final Function<IModelElement, Class<? extends IModelElement>> publicTypeFunction() {
        return PublicTypeFunction.INSTANCE;
    }
    
    public static final Function<IModelElement, String> stringProperty(Class<? extends IModelProperty> prop) {
        // Each call builds a new function bound to prop; prop is stored unchecked.
        return new StringPropertyFunction(prop);
    }
}
