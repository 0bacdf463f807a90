/*
 * Fills a label with text computed from the whole model element by a function. The label is never
 * edited, so binding and enabling do nothing.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Function;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;

import org.eclipse.swt.widgets.Label;

public final class LabelModelBinding extends
		WidgetModelBinding {

	private Label label;

	private Function<IModelElement, String> function;

	LabelModelBinding(Label label, boolean readOnly) {
		super(readOnly);
		this.label = label;
	}

	public LabelModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public LabelModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	public LabelModelBinding function(Function<IModelElement, String> function) {
		this.function = function;
		return this;
	}

	@Override
	void doBind() {
	
	}

	@Override
	void updated() {
		// function must be set before the first update, since it is applied without a null check.
		label.setText(function.apply(getModelElement()));
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return true;
	}

	@Override
	void setEnabled(boolean enabled) {
		
	}

}
