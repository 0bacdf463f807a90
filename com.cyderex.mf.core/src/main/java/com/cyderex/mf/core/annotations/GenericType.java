package com.cyderex.mf.core.annotations;

import com.google.common.base.Predicate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.dom4j.Element;

/**
 * Marks a type as generic. The value is a predicate class over XML elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenericType {
	/**
	 * Given as a class literal, because annotation members cannot hold predicate instances.
	 */
	Class<? extends Predicate<Element>> value();
}
