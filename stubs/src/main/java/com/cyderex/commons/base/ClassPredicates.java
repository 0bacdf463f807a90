// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.base;

import com.google.common.base.Predicate;

public final class ClassPredicates {

	private ClassPredicates() {
	}

	/**
	 * True for the classes that can be assigned to base.
	 */
	public static <T> Predicate<Class<?>> isAssignableFrom(final Class<T> base) {
		return new Predicate<Class<?>>() {

			@Override
			public boolean apply(Class<?> input) {
				return base.isAssignableFrom(input);
			}
		};
	}
}
