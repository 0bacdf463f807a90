/*
 * Decides from a model element whether a bound widget is enabled.
 */
package com.cyderex.mf.ui.widgets;

import com.cyderex.mf.core.IModelElement;

public interface IWidgetModelBindingEnabler {

	boolean isEnabled(IModelElement context);

}
