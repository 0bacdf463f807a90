/*
 * Binds a form hyperlink to a property by storing the property's string value as the link's data
 * rather than its visible text. The binding is never read-only and attaches no listener. When
 * hideDisabled was called, it also shows or hides the link and the given controls to match its
 * enabled state.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Hyperlink;

public final class HyperlinkModelBinding extends
		WidgetModelBinding {

	private Hyperlink link;

	private boolean hideDisabled;

	private Control[] hideControls;

	HyperlinkModelBinding(Hyperlink link) {
		super(false);
		this.link = link;
	}

	public HyperlinkModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public HyperlinkModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	/**
	 * Returns void, so it ends a chain of property and enabler calls.
	 */
	public void hideDisabled(Control... hideControls) {
		hideDisabled = true;
		this.hideControls = hideControls;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(link);
		Preconditions.checkNotNull(getProperty());
	}

	@Override
	void updated() {
		link.setData(getModelElement().getStringValue(getProperty()));
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return delta.isPropertyChanged(getProperty());
	}

	@Override
	void setEnabled(boolean enabled) {
		link.setEnabled(enabled);
		if (hideDisabled) {
			link.setVisible(enabled);
			for (Control hideControl : hideControls) {
				hideControl.setVisible(enabled);
			}
		}
	}

}
