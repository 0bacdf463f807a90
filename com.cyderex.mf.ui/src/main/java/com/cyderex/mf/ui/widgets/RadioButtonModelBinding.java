/*
 * Binds one radio button to a string property: the button is selected when the property value is
 * in its values list, and selecting it writes the first of those values inside a document update
 * session. property and values must be set before doBind, which rejects a null or empty list.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class RadioButtonModelBinding extends
		WidgetModelBinding {

	private Button button;

	private List<String> values;

	private Listener listener;

	/**
	 * A read-only binding disables the button right away and never gets a listener from doBind.
	 */
	RadioButtonModelBinding(Button button, boolean readOnly) {
		super(readOnly);
		if (readOnly) {
			button.setEnabled(false);
		}
		this.button = button;
	}

	public RadioButtonModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public RadioButtonModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	public RadioButtonModelBinding values(String... values) {
		this.values = ImmutableList.copyOf(values);
		return this;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(button);
		Preconditions.checkNotNull(getProperty());
		Preconditions.checkNotNull(this.values);
		Preconditions.checkState(!this.values.isEmpty());
		if (!isReadOnly()) {
			if (listener != null) {
				this.button.removeListener(SWT.Selection, listener);
			}
			if (getModelElement() != null) {
				listener = new Listener() {
					public void handleEvent(Event event) {
						// SWT also sends Selection to the radio button that loses selection, so
						// only the newly selected button writes its value.
						if (button.getSelection()) {
							IModelUpdateSession session = RadioButtonModelBinding.this
									.getModelElement().getDocument()
									.startUpdate();
							try {
								session.setProperty(
										RadioButtonModelBinding.this
												.getModelElement(),
										RadioButtonModelBinding.this
												.getProperty(), values.get(0));
							} finally {
								RadioButtonModelBinding.this.getModelElement()
										.getDocument().endUpdate();
							}
						}
					}
				};
				this.button.addListener(SWT.Selection, listener);
			}
		}
	}

	@Override
	void updated() {
		// With values ["A","a"], a property value of "a" selects the button, while selecting it
		// stores "A".
		button.setSelection(values.contains(getModelElement().getStringValue(
				getProperty())));
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return delta.isPropertyChanged(getProperty());
	}

	@Override
	void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

}
