// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.base.annotations;

import com.cyderex.commons.base.WordFormat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The text of a type in given word formats; formats and values pair up by index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WordFormatText {

	WordFormat[] format();

	String[] value();
}
