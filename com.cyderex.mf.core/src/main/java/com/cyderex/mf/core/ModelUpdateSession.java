/*
 * Applies changes to model elements while recording one delta per element, and passes all deltas
 * to the document in one notify call when end is called. Each mutator records its delta before or
 * after the change it makes. The value setters skip both the change and the record when the new
 * value equals the current one.
 */
package com.cyderex.mf.core;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Model update session. Changes made through the session are recorded as
 * element deltas and notified to the document, all together, when the session
 * ends.
 */
final class ModelUpdateSession implements IModelUpdateSession {

    private ModelDocument doc;

    /**
     * Keyed by element, so several changes to one element accumulate in a single delta.
     */
    private Map<IModelElement, ModelElementDelta> deltas = Maps.newHashMap();

    public ModelUpdateSession(IModelDocument doc) {
        this.doc = (ModelDocument) doc;
    }

    /** {@inheritDoc} */
    @Override
    public void setProperty(IModelElement elem, Class<? extends IModelProperty> prop, String newValue) {
        // Null is treated as empty, so setting null on an already empty property records nothing.
        newValue = Strings.nullToEmpty(newValue);
        if (!elem.getStringValue(prop).equals(newValue)) {
            getDelta(elem).aboutToChangeProperty(prop);
            ((ModelElement) elem).addAttribute(prop, newValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IModelElement> T create(Class<T> type) {
        ModelElementFactory factory = MetaModelRegistry.getModelElementFactory(doc.getMetaModel());
        return factory.newElement(type, doc);
    }

    /** {@inheritDoc} */
    @Override
    public void addChild(IModelElement elem, IModelElement parent, IModelElement refElem) {
        ((ModelElement) parent).addChild(elem, refElem);
        // Recorded after insertion, whereas remove records its delta before the element is
        // detached.
        getDelta(elem).added();
    }

    /** {@inheritDoc} */
    @Override
    public void remove(IModelElement elem) {
        IModelElement parent = elem.getParentElement();
        // An element with no parent is left as is and no delta is recorded for it.
        if (parent != null) {
            getDelta(elem).aboutToDelete();
            ((ModelElement) parent).removeChild(elem);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setText(IModelElement elem, String text) {
        text = Strings.nullToEmpty(text);
        if (!elem.getText().equals(text)) {
            getDelta(elem).aboutToChangeText();
            ((ModelElement) elem).setText(text);
        }
    }

    /**
     * End session. Every recorded delta is notified to the document, then the
     * recorded deltas are cleared.
     */
    public void end() {
        if (deltas.isEmpty()) {
            return;
        }
        try {
            doc.notify(deltas);
        } finally {
            // Cleared even when notify throws, so a later end does not send the same deltas again.
            deltas.clear();
        }
    }

    private ModelElementDelta getDelta(IModelElement elem) {
        ModelElementDelta delta = deltas.get(elem);
        if (delta == null) {
            delta = new ModelElementDelta(elem);
            deltas.put(elem, delta);
        }
        return delta;
    }

    boolean hasDeltas() {
        return !deltas.isEmpty();
    }
}
