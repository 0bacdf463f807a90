/*
 * Binds SWT widgets to model elements and keeps each widget in step with model changes. Each
 * widget kind has its own map, and an on/onRadio/onCheckbox call creates a widget's binding on
 * first use and returns that same binding later. rebindAll points every binding at one model
 * element, or at none when given null. modelChanged then refreshes only the bindings whose element
 * and delta match the event, while refreshAll refreshes every bound one.
 */
package com.cyderex.mf.ui.widgets;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.cyderex.mf.core.IModelChangedListener;
import com.cyderex.mf.core.IModelElement;
import com.cyderex.mf.core.IModelElementDelta;
import com.cyderex.mf.core.ModelChangedEvent;

import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Classe di utilita' per gestire i collegamenti tra widget e classi di model.
 */
public final class WidgetModelBinder implements IModelChangedListener {
	/**
	 * Keyed by widget identity. Radio and checkbox bindings live in separate maps, so one Button
	 * can hold a binding of each kind at once.
	 */
	private Map<Text,TextModelBinding> textBindings = Maps.newHashMap();
	private Map<Button,RadioButtonModelBinding> radioButtonBindings = Maps.newHashMap();
	private Map<Button,CheckboxButtonModelBinding> checkboxButtonBindings = Maps.newHashMap();
	private Map<Combo,ComboModelBinding> comboBindings = Maps.newHashMap();
	private Map<CCombo,CComboModelBinding> ccomboBindings = Maps.newHashMap();
	private Map<Label,LabelModelBinding> labelBindings = Maps.newHashMap();
	private Map<SourceViewer,SourceViewerModelBinding> sourceViewerBindings = Maps.newHashMap();
	private Map<Hyperlink,HyperlinkModelBinding> hyperlinkBindings = Maps.newHashMap();
	/**
	 * Fixed at construction and handed to every binding created afterwards, except hyperlink
	 * bindings, whose constructor takes no such flag.
	 */
	private boolean readOnly;

	public WidgetModelBinder (boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	
	/**
	 * Lazy get-or-create: a second call with the same Text returns the existing binding, so
	 * settings made through it are kept.
	 */
	public TextModelBinding on(Text text) {
		TextModelBinding binding = textBindings.get(text);
		if (null == binding) {
			binding = new TextModelBinding(text, readOnly);
			textBindings.put(text, binding);
		}
		return binding;
	}
	
	
	public LabelModelBinding on(Label label) {
		LabelModelBinding binding = labelBindings.get(label);
		if (null == binding) {
			binding = new LabelModelBinding(label, readOnly);
			labelBindings.put(label, binding);
		}
		return binding;
	}
	
	
	public RadioButtonModelBinding onRadio(Button button) {
		RadioButtonModelBinding binding = radioButtonBindings.get(button);
		if (null == binding) {
			binding = new RadioButtonModelBinding(button, readOnly);
			radioButtonBindings.put(button, binding);
		}
		return binding;
	}
	
	
	
	public CheckboxButtonModelBinding onCheckbox(Button button) {
		CheckboxButtonModelBinding binding = checkboxButtonBindings.get(button);
		if (null == binding) {
			binding = new CheckboxButtonModelBinding(button, readOnly);
			checkboxButtonBindings.put(button, binding);
		}
		return binding;
	}
	
	
	public ComboModelBinding on(Combo combo) {
		ComboModelBinding binding = comboBindings.get(combo);
		if (null == binding) {
			binding = new ComboModelBinding(combo, readOnly);
			comboBindings.put(combo, binding);
		}
		return binding;
	}
	
	
	public CComboModelBinding on(CCombo combo) {
		CComboModelBinding binding = ccomboBindings.get(combo);
		if (null == binding) {
			binding = new CComboModelBinding(combo, readOnly);
			ccomboBindings.put(combo, binding);
		}
		return binding;
	}
	
	
	public SourceViewerModelBinding on(SourceViewer sourceViewer) {
		SourceViewerModelBinding binding = sourceViewerBindings.get(sourceViewer);
		if (null == binding) {
			binding = new SourceViewerModelBinding(sourceViewer, readOnly);
			sourceViewerBindings.put(sourceViewer, binding);
		}
		return binding;
	}
	
	
	/**
	 * Unlike the other factories, this passes no readOnly flag.
	 */
	public HyperlinkModelBinding on(Hyperlink link) {
		HyperlinkModelBinding binding = hyperlinkBindings.get(link);
		if (null == binding) {
			binding = new HyperlinkModelBinding(link);
			hyperlinkBindings.put(link, binding);
		}
		return binding;
	}
	
	

	/* (non-Javadoc)
	 * @see com.cyderex.mf.core.IModelChangedListener#modelChanged(com.cyderex.mf.core.ModelChangedEvent)
	 */
	@Override
	public void modelChanged(ModelChangedEvent event) {
		// For each changed element, the whole binding set is scanned. A binding is refreshed only
		// if its model element equals the changed one and its own isAffected test accepts that
		// element's delta.
		for (IModelElement elem : event.getElements()) {
			IModelElementDelta delta = event.getDelta(elem);
			for (WidgetModelBinding binding : getAllBindings()) {
				if (elem.equals(binding.getModelElement()) && binding.isAffected(delta)) {
					binding.updated();
					// A widget is enabled only when its binding is not read-only and its enabler
					// accepts the element. With no enabler set, getEnabler falls back to
					// ALWAYS_TRUE, so enablement then depends on readOnly alone.
					binding.setEnabled(!binding.isReadOnly() && binding.getEnabler().isEnabled(binding.getModelElement()));
				}
			}
		}
	}
	
	public void refreshAll() {
		for (WidgetModelBinding binding : getAllBindings()) {
			// Unbound bindings are skipped, so the enabler is never asked about a null element
			// here.
			if (null != binding.getModelElement()) {
				binding.updated();
				binding.setEnabled(!binding.isReadOnly() && binding.getEnabler().isEnabled(binding.getModelElement()));
			}
		}
	}
	
	private Iterable<WidgetModelBinding> getAllBindings() {
		// Returns a lazy concatenated view of the map values rather than a copy, so bindings added
		// later show up on the next call.
		return Iterables.concat(Iterables.concat(textBindings.values(),radioButtonBindings.values(),checkboxButtonBindings.values(), labelBindings.values()),
				Iterables.concat(comboBindings.values(), ccomboBindings.values(), sourceViewerBindings.values(), hyperlinkBindings.values()));
	}

	public void unbindAll() {
		// Same as rebindAll with null: each binding's bind stores null and runs its doBind.
		rebindAll(null);
	}

	/**
	 * Every binding gets the same element, whatever its widget kind, and there is no refresh or
	 * enable update at this point.
	 */
	public void rebindAll(@Nullable IModelElement elem) {
		for (WidgetModelBinding binding : getAllBindings()) {
			binding.bind(elem);
		}
	}

}
