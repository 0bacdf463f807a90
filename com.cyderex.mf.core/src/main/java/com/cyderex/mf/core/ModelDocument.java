package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.cyderex.commons.dom4j.Documents;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * The implementation of <code>IModelDocument</code>.
 * 
 */
final class ModelDocument implements IModelDocument {

	private static final Log LOG = LogFactory.getLog(ModelDocument.class);

	private final Document doc;

	private final IMetaModel metaModel;

	// elementChangedListeners is a copy on write array: contents are not
	// modified and therefore we can iterate with object direct access
	// avoiding additional copies.
	private int elementChangedListenerCount = 0;

	/**
	 * Starts with room for 5 listeners and doubles when full (5, 10, 20...).
	 */
	private IModelChangedListener[] elementChangedListeners = new IModelChangedListener[5];

	private ModelUpdateSession updateSession;

	public ModelDocument(Document doc, IMetaModel metaModel) {

		Preconditions.checkNotNull(doc);
		Preconditions.checkNotNull(metaModel);
		this.doc = doc;
		this.metaModel = metaModel;
		// A session exists from construction, so startUpdate can query hasDeltas without a null
		// check.
		this.updateSession = new ModelUpdateSession(this);
	}

	@Override
	public IMetaModel getMetaModel() {

		return metaModel;
	}

	@Override
	public IModelElement getRootElement() {

		// The first call binds the whole DOM tree below the root.
		return ModelElement.bind(doc.getRootElement(), this, metaModel);
	}

	void register(IModelElement elem) {

		// nothing to do, ignored for now
	}

	@Override
	public IModelElement getByReference(String ref) {

		// A reference is an element's absolute XPath, as Models.getUniqueXmlPath writes it.
		Node node = doc.selectSingleNode(ref);
		if (node instanceof Element) {
			return ModelElement.bind((Element) node, this, metaModel);
		}
		return null;
	}

	// ModelChangedListener support

	@Override
	public void addModelChangedListener(IModelChangedListener listener) {

		// Duplicates are found with equals; adding a listener that is already present does
		// nothing.
		for (int i = 0; i < elementChangedListenerCount; i++) {
			if (elementChangedListeners[i].equals(listener)) {
				return;
			}
		}
		int length;
		if ((length = elementChangedListeners.length) == elementChangedListenerCount) {
			// need a resize
			System.arraycopy(
					elementChangedListeners,
					0,
					elementChangedListeners = new IModelChangedListener[length * 2],
					0, length);
		}
		elementChangedListeners[elementChangedListenerCount] = listener;
		elementChangedListenerCount++;
	}

	@Override
	public void removeModelChangedListener(IModelChangedListener listener) {

		for (int i = 0; i < elementChangedListenerCount; i++) {
			if (elementChangedListeners[i].equals(listener)) {
				// need a new array to guarantee that concurrent iterations have
				// a non-null element (could cause NPE in concurrent access)
				int length = elementChangedListeners.length;
				// Removal writes into a new array. A notify that already captured the old array
				// and count keeps seeing the old, non-null entries.
				IModelChangedListener[] newListeners = new IModelChangedListener[length];
				System.arraycopy(elementChangedListeners, 0, newListeners, 0, i);
				int trailingLength = elementChangedListenerCount - i - 1;
				if (trailingLength > 0) {
					System.arraycopy(elementChangedListeners, i + 1,
							newListeners, i, trailingLength);
				}
				elementChangedListeners = newListeners;
				elementChangedListenerCount--;
				return;
			}
		}
	}

	// Create, change, remove dom elements

	/**
	 * This method is usually called by the {@link ModelUpdateSession} to
	 * commit new deltas.
	 * 
	 * @param deltas
	 *            the delta built during the update session.
	 */
	public void notify(Map<IModelElement, ? extends IModelElementDelta> deltas) {

		// An empty delta map fires no event.
		if (deltas.isEmpty()) {
			return;
		}
		// Array and count are read once. A listener added or removed during delivery does not
		// change this loop.
		IModelChangedListener[] listeners = elementChangedListeners;
		int listenerCount = elementChangedListenerCount;
		ModelChangedEvent event = new ModelChangedEvent(this, deltas);
		for (int i = 0; i < listenerCount; i++) {
			listeners[i].modelChanged(event);
		}
	}

	@Override
	public IModelUpdateSession startUpdate() {

		// Pending deltas of the replaced session are discarded, not delivered.
		if (updateSession.hasDeltas()) {
			LOG.warn(String
					.format("An update session has pending changes and will be forced closed without notification [meta-model=%s]",
							getMetaModel().getId()));
		}
		updateSession = new ModelUpdateSession(this);
		return updateSession;
	}

	@Override
	public void endUpdate() {

		if (updateSession != null) {
			updateSession.end();
		}
	}

	@Override
	public <T extends IModelElement> T create(Class<T> type) {

		ModelElementFactory factory = MetaModelRegistry
				.getModelElementFactory(getMetaModel());
		return factory.newElement(type, this);
	}

	@Override
	public IModelUpdateSession getUpdateSession() {

		return updateSession;
	}

	// Utils

	@Override
	public void toXml(Writer writer, @Nullable Predicate<Element> elemPredicate,
			@Nullable Predicate<Attribute> attrPredicate) throws IOException {

		Preconditions.checkNotNull(writer);
		OutputFormat outFormat = OutputFormat.createPrettyPrint();
		outFormat.setEncoding("UTF-8");
		XMLWriter xmlWriter = Documents.newFilteredXmlWriter(outFormat,
				elemPredicate, attrPredicate);
		xmlWriter.setWriter(writer);
		// Characters above 127 are written as character references, so the output stays ASCII.
		xmlWriter.setMaximumAllowedCharacter(127);
		xmlWriter.write(doc);
		xmlWriter.flush();
	}
}
