/*
 * Binds an SWT CCombo to one string property of a model element. updated fills the items from a
 * supplier and shows the property value, and a selection listener writes the combo text back
 * inside a document update session. Configuration is by chained calls to property, enabler and
 * valuesSupplier, and doBind requires the property and the supplier to be set.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;

import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public final class CComboModelBinding extends
		WidgetModelBinding {

	private CCombo combo;
	
	private Supplier<? extends List<String>> valuesSupplier;

	private SelectionListener listener;

	/**
	 * A read-only binding disables the combo at once, and doBind then attaches no listener.
	 */
	CComboModelBinding(CCombo combo, boolean readOnly) {
		super(readOnly);
		if (readOnly) {
			combo.setEnabled(false);
		}
		this.combo = combo;
	}

	public CComboModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public CComboModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	public CComboModelBinding valuesSupplier(Supplier<? extends List<String>> valuesSupplier) {
		this.valuesSupplier = valuesSupplier;
		return this;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(combo);
		Preconditions.checkNotNull(getProperty());
		Preconditions.checkNotNull(valuesSupplier);
		if (!isReadOnly()) {
			// Removing the previous listener keeps repeated binds from writing the value more than
			// once per selection.
			if (listener != null) {
				combo.removeSelectionListener(listener);
			}
			if (getModelElement() != null) {
				listener = new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						IModelUpdateSession session = CComboModelBinding.this
								.getModelElement().getDocument()
								.startUpdate();
						// endUpdate runs in finally so the session opened by startUpdate is closed
						// even when setProperty throws.
						try {
							session.setProperty(
									CComboModelBinding.this
											.getModelElement(),
									CComboModelBinding.this
											.getProperty(),
									combo.getText());
						} finally {
							CComboModelBinding.this.getModelElement()
									.getDocument().endUpdate();
						}
					}
				};
				combo.addSelectionListener(listener);
			}
		}
	}

	@Override
	void updated() {
		// Items are replaced with the supplier's current list on each update, before the text is
		// set to the property value.
		combo.setItems(valuesSupplier.get().toArray(new String[0]));
		combo.setText(getModelElement()
				.getStringValue(getProperty()));
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return delta.isPropertyChanged(getProperty());
	}

	@Override
	void setEnabled(boolean enabled) {
		combo.setEnabled(enabled);
	}

}
