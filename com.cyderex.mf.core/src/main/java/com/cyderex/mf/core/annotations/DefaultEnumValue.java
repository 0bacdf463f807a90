/*
 * Field marker with no members, kept at run time so that reflection can find the annotated field.
 */
package com.cyderex.mf.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultEnumValue {
}
