// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.eclipse.ui.widgets;

import com.google.common.base.Strings;

import javax.annotation.Nullable;

import org.eclipse.swt.widgets.Text;

public final class Controls {

	private Controls() {
	}

	/**
	 * Null shows as ""; a widget that already shows the text is left untouched, so its caret stays.
	 */
	public static void setText(Text text, @Nullable String value) {
		String newText = Strings.nullToEmpty(value);
		if (!newText.equals(text.getText())) {
			text.setText(newText);
		}
	}
}
