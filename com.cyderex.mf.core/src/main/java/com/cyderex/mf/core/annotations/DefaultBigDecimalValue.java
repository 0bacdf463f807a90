/*
 * Type annotation holding a default decimal value as a string, kept at run time for reflection.
 */
package com.cyderex.mf.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultBigDecimalValue {
	String value();
}
