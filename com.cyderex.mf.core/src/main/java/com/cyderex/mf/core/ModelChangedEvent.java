/*
 * Carries to listeners the changed document, as the event source, and an immutable copy of its
 * per-element deltas, so later edits to the given map are not seen.
 */
package com.cyderex.mf.core;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

/**
 * An event fired on each model elements changed.
 * 
 */
public final class ModelChangedEvent extends EventObject {

	private static final long serialVersionUID = 7835461275816867284L;

	private Map<IModelElement, ? extends IModelElementDelta> deltas;

	public ModelChangedEvent(IModelDocument doc,
			Map<IModelElement, ? extends IModelElementDelta> deltas) {

		super(doc);
		this.deltas = ImmutableMap.copyOf(deltas);
	}

	public IModelElementDelta getDelta(IModelElement elem) {

		return deltas.get(elem);
	}

	public Iterable<IModelElement> getElements() {

		return deltas.keySet();
	}
}
