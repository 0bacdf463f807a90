package com.cyderex.mf.ui.widgets;

import com.cyderex.mf.core.IModelElement;

/**
 * Classe di utilita' per operare sui widget enablers.
 */
public final class WidgetModelBindingEnablers {
	
	/**
	 * Widget enabler di default.
	 */
	public static final IWidgetModelBindingEnabler ALWAYS_TRUE = new IWidgetModelBindingEnabler() {

		/* (non-Javadoc)
		 * @see com.cyderex.mf.ui.widgets.IWidgetModelBindingEnabler#isEnabled(com.cyderex.mf.core.IModelElement)
		 */
		@Override
		public boolean isEnabled(IModelElement elem) {
			// The element is ignored, so enablement then depends only on the read-only flag.
			return true;
		}
	};
}
