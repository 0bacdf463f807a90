// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.base;

import com.google.common.base.CaseFormat;

/**
 * Word formats of identifiers; conversions are Guava's CaseFormat.
 */
public enum WordFormat {

	UPPER_CAMEL(CaseFormat.UPPER_CAMEL),

	LOWER_CAMEL(CaseFormat.LOWER_CAMEL),

	UPPER_UNDERSCORE(CaseFormat.UPPER_UNDERSCORE);

	private final CaseFormat caseFormat;

	WordFormat(CaseFormat caseFormat) {
		this.caseFormat = caseFormat;
	}

	public String to(WordFormat target, String text) {
		return caseFormat.to(target.caseFormat, text);
	}
}
