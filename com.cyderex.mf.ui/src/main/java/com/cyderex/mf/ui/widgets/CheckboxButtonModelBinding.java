/*
 * Binds a check-box button to a string property whose values fall into two accepted sets. Reading,
 * in updated, checks the box when the value is in trueValues and clears it when the value is in
 * falseValues. Writing, on each Selection event, stores the first entry of the matching list
 * inside a document update session. property, trueValues and falseValues must be set before
 * doBind, which rejects null or empty lists.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.cyderex.commons.eclipse.core.runtime.Logs;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class CheckboxButtonModelBinding extends
		WidgetModelBinding {

	private Button button;

	/**
	 * Any of these values reads as checked; only the first is ever written.
	 */
	private List<String> trueValues;

	private List<String> falseValues;

	private Listener listener;

	CheckboxButtonModelBinding(Button button, boolean readOnly) {
		super(readOnly);
		if (readOnly) {
			button.setEnabled(false);
		}
		this.button = button;
	}

	public CheckboxButtonModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public CheckboxButtonModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	/**
	 * The varargs are copied into an immutable list, so later changes to the passed array don't
	 * reach the binding; null entries throw.
	 */
	public CheckboxButtonModelBinding trueValues(String... trueValues) {
		this.trueValues = ImmutableList.copyOf(trueValues);
		return this;
	}

	public CheckboxButtonModelBinding falseValues(String... falseValues) {
		this.falseValues = ImmutableList.copyOf(falseValues);
		return this;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(button);
		Preconditions.checkNotNull(getProperty());
		Preconditions.checkNotNull(this.trueValues);
		Preconditions.checkState(!this.trueValues.isEmpty());
		Preconditions.checkNotNull(this.falseValues);
		Preconditions.checkState(!this.falseValues.isEmpty());
		if (!isReadOnly()) {
			// Detaching the earlier listener before adding a new one leaves at most one listener
			// from this binding on the button.
			if (listener != null) {
				this.button.removeListener(SWT.Selection, listener);
			}
			if (getModelElement() != null) {
				listener = new Listener() {
					public void handleEvent(Event event) {
						IModelUpdateSession session = CheckboxButtonModelBinding.this
								.getModelElement().getDocument()
								.startUpdate();
						try {
							// With trueValues ["Y","yes"] and falseValues ["N"], checking writes
							// "Y" and unchecking writes "N"; the non-empty checks in doBind ensure
							// get(0) has an element.
							session.setProperty(
									CheckboxButtonModelBinding.this
											.getModelElement(),
									CheckboxButtonModelBinding.this
											.getProperty(),
									button.getSelection() ? trueValues.get(0)
											: falseValues.get(0));
						} finally {
							CheckboxButtonModelBinding.this.getModelElement()
									.getDocument().endUpdate();
						}
					}
				};
				this.button.addListener(SWT.Selection, listener);
			}
		}
	}

	@Override
	void updated() {
		if (trueValues.contains(getModelElement()
				.getStringValue(getProperty()))) {
			button.setSelection(true);
		} else if (falseValues.contains(getModelElement().getStringValue(
				getProperty()))) {
			button.setSelection(false);
		} else {
			// A value in neither list is logged as a warning and shown unchecked.
			Logs.logWarning(
					null,
					String.format(
							"unexpected value '%s': expecting either %s or %s",
							getModelElement().getStringValue(getProperty()),
							trueValues, falseValues), null);
			button.setSelection(false);
		}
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
