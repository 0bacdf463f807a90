/*
 * Method annotation holding one string value, kept at run time for reflective lookup.
 */
package com.cyderex.mf.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XPath {

    String value();

}
