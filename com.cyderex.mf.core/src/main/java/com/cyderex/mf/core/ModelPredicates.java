/*
 * Supplies Guava predicates over model elements. isPublicType wraps the class in a predicate that
 * matches elements whose getPublicType() is that exact class, checked by identity so subtypes
 * never match, and it rejects a null class at creation.
 */
package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

public final class ModelPredicates {

	private static final class PublicTypePredicate implements
			Predicate<IModelElement> {
		private Class<? extends IModelElement> type;

		public PublicTypePredicate(Class<? extends IModelElement> type) {
			Preconditions.checkNotNull(type);
			this.type = type;
		}

		public boolean apply(IModelElement input) {
			if (input.getPublicType() == type) {
				return true;
			}
			return false;
		}

		public String toString() {
			return new StringBuilder("IsPublicType ").append(
					type.getSimpleName()).toString();
		}
	}

	public static final Predicate<IModelElement> isPublicType(
			Class<? extends IModelElement> type) {
		return new PublicTypePredicate(type);
	}
}
