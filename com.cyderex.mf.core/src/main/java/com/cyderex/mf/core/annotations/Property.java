/*
 * Runtime-kept annotation naming a property class; with no target set, it can go on most
 * declarations.
 */
package com.cyderex.mf.core.annotations;

import com.cyderex.mf.core.IModelProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    
    Class<? extends IModelProperty> value();
    
}
