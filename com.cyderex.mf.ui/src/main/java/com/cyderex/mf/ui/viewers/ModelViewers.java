/*
 * Makes display text for a model type from its simple name minus the first character, phrased from
 * camel case.
 */
package com.cyderex.mf.ui.viewers;

import com.cyderex.commons.base.Strings2;
import com.cyderex.mf.core.IModelElement;

public class ModelViewers {

	public static final String getText(
			Class<? extends IModelElement> publicType) {
		return Strings2.camelCaseToPhrase(publicType.getSimpleName().substring(
				1));
	}
}
