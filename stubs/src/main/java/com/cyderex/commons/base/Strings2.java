// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.base;

import com.google.common.base.CharMatcher;

import javax.annotation.Nullable;

public final class Strings2 {

	private Strings2() {
	}

	/**
	 * "WebPage" gives "Web Page".
	 */
	public static String camelCaseToPhrase(String text) {
		return text.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
	}

	/**
	 * True for null, empty or white space only.
	 */
	public static boolean isBlank(@Nullable String text) {
		return text == null || CharMatcher.whitespace().matchesAllOf(text);
	}
}
