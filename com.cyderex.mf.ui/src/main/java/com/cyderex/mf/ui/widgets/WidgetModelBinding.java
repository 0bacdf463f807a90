package com.cyderex.mf.ui.widgets;

import com.google.common.base.Objects;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.IModelProperty;

/**
 * Classe di utilita' usata dal WidgetModelBinder per concentrare le operazioni comuni di binding full-duplex
 * tra widgets swt e model.
 */
public abstract class WidgetModelBinding {
	private Class<? extends IModelProperty> prop;
	private IWidgetModelBindingEnabler enabler;
	private IModelElement elem;
	private boolean readOnly;

	/**
	 * There is no setter, so this flag stays as given for the life of the binding.
	 */
	WidgetModelBinding(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	void setProperty(Class<? extends IModelProperty> prop) {
		this.prop = prop;
	}
	
	void setEnabler(IWidgetModelBindingEnabler enabler) {
		this.enabler = enabler;
	}
	
	Class<? extends IModelProperty> getProperty() {
		return prop;
	}
	
	IWidgetModelBindingEnabler getEnabler() {
		// Without an explicit enabler this falls back to ALWAYS_TRUE, so only the read-only flag
		// can disable the widget.
		return Objects.firstNonNull(enabler, WidgetModelBindingEnablers.ALWAYS_TRUE);
	}
	
	IModelElement getModelElement() {
		return elem;
	}
	
	boolean isReadOnly() {
		return this.readOnly;
	}
	
	/**
	 * Collega all'oggetto di model specificato. Se viene passato {@code null} il binder tornera' allo stato non collegato.
	 * @param elem l'oggetto di model da collegare, o {@code null}
	 */
	public final void bind(IModelElement elem) {
		// The element is stored before doBind so the subclass sees the new one, null when
		// unbinding.
		this.elem = elem;
		doBind();
	}
	
	abstract void doBind();
	
	abstract void updated();
		
	abstract boolean isAffected(IModelElementDelta delta);
	
	abstract void setEnabled(boolean enabled);
}
