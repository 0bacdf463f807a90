package com.cyderex.mf.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A <code>ModelElementDelta</code> describes changes in a model element between
 * a model element tree and a newer tree.
 * 
 * 
 */
final class ModelElementDelta implements IModelElementDelta {

	private IModelElement changedElem;

	private IModelElement oldParentElem;

	private int kinds;

	private Map<Class<? extends IModelProperty>, String> changedProps;

	private boolean textChanged;

	/**
	 * Records the parent at creation time, so the delta must be created before the element is
	 * moved or removed.
	 */
	public ModelElementDelta(IModelElement changedElem) {

		this.changedElem = changedElem;
		this.oldParentElem = changedElem.getParentElement();
	}

	@Override
	public IModelElement getElement() {

		return changedElem;
	}

	@Override
	public IModelElement getOldParentElement() {

		return oldParentElem;
	}

	@Override
	public int getKinds() {

		return kinds;
	}

	@Override
	public boolean hasKind(int... requested) {

		// True if any requested flag is set. hasKind(NOOP) is always false because NOOP is 0;
		// compare getKinds() with NOOP instead.
		for (int kind : requested) {
			if ((kinds & kind) != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<Class<? extends IModelProperty>> getChangedProperties() {

		if (changedProps != null) {
			return Collections.unmodifiableSet(changedProps.keySet());
		}
		return Collections.emptySet();
	}

	@Override
	public boolean isPropertyChanged(Class<? extends IModelProperty> prop) {

		if (changedProps != null) {
			return changedProps.get(prop) != null;
		}
		return false;
	}

	@Override
	public boolean isTextChanged() {

		return textChanged;
	}

	@Override
	public String getOldPropertyValue(Class<? extends IModelProperty> prop) {

		if (changedProps != null) {
			return changedProps.get(prop);
		}
		return null;
	}

	/**
	 * Removing an element added in the same session cancels it to NOOP. Any other state becomes
	 * REMOVED, and recorded properties are dropped.
	 */
	public void aboutToDelete() {

		switch (kinds) {
		// previous changes have no effect
		default:
			kinds = REMOVED;
			break;
		// a new element deleted is not even relevant
		case ADDED:
			kinds = NOOP;
			break;
		// a changed element has precedence over a delete
		case CHANGED:
			kinds = REMOVED;
			break;
		// a reordered element do not matter if deleted
		case REORDERED:
			kinds = REMOVED;
			break;
		// a reordered element do not matter if deleted
		case REORDERED | CHANGED:
			kinds = REMOVED;
			break;
		// subsequent REMOVED just confirm removal
		case REMOVED:
			break;
		}
		changedProps = null;
	}

	/**
	 * REMOVED followed by added is a move, so it becomes REORDERED. Every other state collapses to
	 * ADDED.
	 */
	public void added() {

		switch (kinds) {
		// previous changes have no effect
		default:
			kinds = ADDED;
			break;
		// a REMOVED means a MOVED event, that would take place after an ADDED
		case REMOVED:
			kinds = REORDERED;
			break;
		// a reordered element added again is just added
		case REORDERED:
			kinds = ADDED;
			break;
		// a reordered and changed element added again is just added
		case REORDERED | CHANGED:
			kinds = ADDED;
			break;
		// a changed flag received after ADDED have no effect
		case CHANGED:
			kinds = ADDED;
			break;
		// multiple subsequent ADDED
		case ADDED:
			break;
		}
		changedProps = null;
	}

	/**
	 * ADDED and reordered states keep their kind, but oldParentElem is overwritten with the given
	 * parent. Only a changed element keeps its recorded properties.
	 */
	public void reordered(IModelElement oldParentElem) {

		this.oldParentElem = oldParentElem;
		switch (kinds) {
		// pending remove is destroyed
		case REMOVED:
			kinds = REORDERED;
			break;
		// unhandled kinds
		default:
			kinds = REORDERED;
			break;
		case ADDED:
			break;
		case REORDERED:
			break;
		case REORDERED | CHANGED:
			break;
		// a changed element keeps changed status when reordered
		case CHANGED:
			kinds = REORDERED | CHANGED;
			break;
		}
		if ((kinds & CHANGED) == 0) {
			changedProps = null;
		}
	}

	/**
	 * ADDED and REMOVED elements keep no property history. Other states record the value and end
	 * with CHANGED set.
	 */
	public void aboutToChangeProperty(Class<? extends IModelProperty> prop) {

		switch (kinds) {
		// property change a newly added elements do not matter
		case ADDED:
			changedProps = null;
			break;
		// property change a removed element do not matter
		case REMOVED:
			changedProps = null;
			break;
		// property change over a reordered element implies the changed status
		case REORDERED:
			updateChangedProperties(prop);
			kinds = REORDERED | CHANGED;
			break;
		// property change over a changed element record the changed property
		case CHANGED:
			updateChangedProperties(prop);
			break;
		// property change over a already changed and reordered element record
		// the changed property
		case REORDERED | CHANGED:
			updateChangedProperties(prop);
			break;
		// the first change event of a NOOP set the changed status
		default:
			updateChangedProperties(prop);
			kinds = CHANGED;
			break;
		}
	}

	/**
	 * Text changes are ignored for ADDED and REMOVED elements.
	 */
	public void aboutToChangeText() {

		switch (kinds) {
		// text change over a newly added element does not matter
		case ADDED:
			break;
		// text change over a removed element do not matter
		case REMOVED:
			break;
		// text change over a reordered element implies the changed status
		case REORDERED:
			kinds = REORDERED | CHANGED;
			textChanged = true;
			break;
		// text change over a changed element records the text change
		case CHANGED:
			textChanged = true;
			break;
		// text change over a already changed and reordered element records
		// the text change
		case REORDERED | CHANGED:
			textChanged = true;
			break;
		// the first change event of a NOOP set the changed status
		default:
			textChanged = true;
			kinds = CHANGED;
			break;
		}
	}

	/**
	 * Only the first change of each property is recorded, so getOldPropertyValue returns the value
	 * from before the session's first change.
	 */
	private void updateChangedProperties(Class<? extends IModelProperty> prop) {

		if (changedProps == null) {
			changedProps = new HashMap<Class<? extends IModelProperty>, String>();
		} else if (changedProps.get(prop) != null) {
			return;
		}
		// The attribute is read under the name the session writes it, ModelProperties.getQName,
		// e.g. property class MaxLength is read from "maxLength" in the property's namespace.
		changedProps.put(prop, changedElem.getStringValue(prop));
	}
}
