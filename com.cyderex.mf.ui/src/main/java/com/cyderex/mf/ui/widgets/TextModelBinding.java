/*
 * Binds an SWT Text field to a string property: each key release writes the field's full text to
 * the model inside an update session. updated shows the property value and falls back to an
 * optional supplier when that value is blank. hideDisabled makes a disabled, empty field and its
 * companion controls disappear.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.cyderex.commons.base.Strings2;
import com.cyderex.commons.eclipse.ui.widgets.Controls;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class TextModelBinding extends
		WidgetModelBinding {

	private Text text;

	private KeyListener listener;

	private boolean hideDisabled;

	private Control[] hideControls;

	private Supplier<String> valueSupplier;

	TextModelBinding(Text text, boolean readOnly) {
		super(readOnly);
		if (readOnly) {
			text.setEditable(false);
		}
		this.text = text;
	}

	public TextModelBinding property(
			Class<? extends IModelProperty> prop) {
		setProperty(prop);
		return this;
	}

	public TextModelBinding enabler(
			IWidgetModelBindingEnabler enabler) {
		setEnabler(enabler);
		return this;
	}

	public TextModelBinding valueSupplier(Supplier<String> valueSupplier) {
		this.valueSupplier = valueSupplier;
		return this;
	}

	public void hideDisabled(Control... hideControls) {
		hideDisabled = true;
		this.hideControls = hideControls;
	}

	@Override
	void doBind() {
		Preconditions.checkNotNull(text);
		Preconditions.checkNotNull(getProperty());
		if (!isReadOnly()) {
			if (listener != null) {
				text.removeKeyListener(listener);
			}
			if (getModelElement() != null) {
				listener = new KeyAdapter() {
					// Fires on every key release, including keys such as arrows that don't change
					// the text, so the same value may be written again.
					public void keyReleased(KeyEvent e) {
						IModelUpdateSession session = TextModelBinding.this
								.getModelElement().getDocument()
								.startUpdate();
						try {
							session.setProperty(
									TextModelBinding.this.getModelElement(),
									TextModelBinding.this.getProperty(),
									text.getText());
						} finally {
							TextModelBinding.this.getModelElement()
									.getDocument().endUpdate();
						}
					}
				};
				text.addKeyListener(listener);
			}
		}
	}

	@Override
	void updated() {
		Controls.setText(text, getModelElement()
				.getStringValue(getProperty()));
		// The supplier's value is shown only in the field, not written to the model, until the
		// next key release writes the field's text back.
		if (valueSupplier != null && Strings2.isBlank(text.getText())) {
			Controls.setText(text, valueSupplier.get());
		}
	}

	@Override
	boolean isAffected(IModelElementDelta delta) {
		return delta.isPropertyChanged(getProperty());
	}

	@Override
	void setEnabled(boolean enabled) {
		// Disabling makes the field read-only rather than calling setEnabled on it.
		text.setEditable(enabled);
		if (hideDisabled) {
			boolean emptyText = Strings.isNullOrEmpty(text.getText());
			if (enabled) {
				text.setVisible(true);
				for (Control hideControl : hideControls) {
					hideControl.setVisible(true);
				}
			} else {
				// A disabled field with text stays visible to show its value; an empty one is
				// hidden along with the controls passed to hideDisabled.
				text.setVisible(!emptyText);
				for (Control hideControl : hideControls) {
					hideControl.setVisible(!emptyText);
				}
			}
		}
	}

}
