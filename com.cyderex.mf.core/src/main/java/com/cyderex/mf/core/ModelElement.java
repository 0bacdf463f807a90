/*
 * Wraps a dom4j element as a model element of a given public type, tied to its ModelDocument. bind
 * turns DOM elements into model elements: it asks the meta-model's factory for a wrapper, binds
 * the whole subtree, and caches the wrapper in the DOM element's data slot. Later lookups, XPath
 * selections and child listings then reuse that wrapper. Getters and the package-private mutators
 * work on the DOM directly.
 */
package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Documents;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Implementation of <code>IModelElement</code> able to navigate xml
 * structures and handle properties, attributes and children management.
 * For efficiency, the relationship between dom elements and model elements
 * is persistent.
 * 
 */
class ModelElement implements IModelElement {

	private Element domElem;

	private Class<? extends IModelElement> publicType;

	private IMetaModel metaModel;

	private ModelDocument doc;

	public ModelElement(Element domElem,
			Class<? extends IModelElement> publicType, ModelDocument doc) {
		Preconditions.checkNotNull(domElem);
		Preconditions.checkNotNull(publicType);
		Preconditions.checkNotNull(doc);
		this.domElem = domElem;
		this.publicType = publicType;
		this.doc = doc;
		this.metaModel = doc.getMetaModel();
	}

	/**
	 * Build, register and return the specialized model element related to the
	 * provided dom element.
	 * 
	 * @param elem
	 *            the dom element.
	 * @param doc
	 *            the document that handle the document structure.
	 * @param metaModel
	 *            the meta-model of the dom element.
	 * @return the bound model element, or <code>null</code> if the factory
	 *         creates none.
	 */
	public static IModelElement bind(Element elem, ModelDocument doc,
			IMetaModel metaModel) {
		// The DOM element's data slot holds the bound wrapper; a non-null value is returned
		// without locking.
		IModelElement modelElem = (IModelElement) elem.getData();
		if (modelElem == null) {
			synchronized (elem) {
				// Another thread may have bound the element while this one waited.
				if (elem.getData() != null) {
					return (IModelElement) elem.getData();
				}
				// When the factory returns null, nothing is stored, the children are not visited
				// and null is returned; a later bind of the same element asks the factory again.
				modelElem = MetaModelRegistry.getModelElementFactory(metaModel)
						.newElement(elem, doc);
				if (modelElem != null) {
					doc.register(modelElem);
					// bind children
					for (Iterator<?> i = elem.content().iterator(); i.hasNext();) {
						Node node = (Node) i.next();
						if (node instanceof Element) {
							bind((Element) node, doc, metaModel);
						}
					}
					// the binding is stored only after the children are bound
					elem.setData(modelElem);
				}
			}
		}
		return modelElem;
	}

	@Override
	public final IModelDocument getDocument() {
		return doc;
	}

	@Override
	public IModelElement getParentElement() {

		// The root element has no parent and yields null; otherwise the parent is bound, or its
		// cached wrapper returned.
		Element parentDomElem = domElem.getParent();
		if (parentDomElem == null) {
			return null;
		}
		return bind(parentDomElem, doc, metaModel);
	}

	@Override
	public final Class<? extends IModelElement> getPublicType() {

		return publicType;
	}

	@Override
	public final IModelElement selectSingle(String xpathExpr) {
		Preconditions.checkNotNull(doc);
		Node node = domElem.selectSingleNode(xpathExpr);
		if (node instanceof Element) {
			return bind((Element) node, doc, metaModel);
		}
		return null;
	}

	@Override
	public final List<IModelElement> select(String xpathExpr) {
		Preconditions.checkNotNull(doc);
		List<IModelElement> modelElems = Lists.newArrayList();
		// Non-element results such as attributes or text, and elements the factory does not wrap,
		// are dropped rather than returned as null.
		for (Object node : domElem.selectNodes(xpathExpr)) {
			if (node instanceof Element) {
				IModelElement modelElem = bind((Element) node, doc, metaModel);
				if (modelElem != null) {
					modelElems.add(modelElem);
				}
			}
		}
		return modelElems;
	}

	@Override
	public final List<IModelElement> children(QName qname) {
		Preconditions.checkNotNull(doc);
		List<IModelElement> modelElems = Lists.newArrayList();
		for (Object node : domElem.elements(qname)) {
			if (node instanceof Element) {
				IModelElement modelElem = bind((Element) node, doc, metaModel);
				if (modelElem != null) {
					modelElems.add(modelElem);
				}
			}
		}
		return modelElems;
	}

	@Override
	public final List<IModelElement> children(Class<? extends IModelElement> type) {
		Preconditions.checkNotNull(doc);
		List<IModelElement> modelElems = Lists.newArrayList();
		for (Object node : domElem.elements()) {
			if (node instanceof Element) {
				IModelElement modelElem = bind((Element) node, doc, metaModel);
				// The public type must match exactly; subtypes of the requested type are not
				// included.
				if (modelElem != null && type == modelElem.getPublicType()) {
					modelElems.add(modelElem);
				}
			}
		}
		return modelElems;
	}

	@Override
	public final String valueOf(String xpathExpr) {
		Preconditions.checkNotNull(doc);
		return domElem.valueOf(xpathExpr);
	}

	@Override
	public final String getStringValue(Class<? extends IModelProperty> prop) {

		// A missing attribute reads as the empty string, not null.
		return domElem.attributeValue(ModelProperties.getQName(prop), "");
	}

	final void addAttribute(Class<? extends IModelProperty> prop,
			String newValue) {
		domElem.addAttribute(ModelProperties.getQName(prop), newValue);
	}

	final void addChild(IModelElement newElem, @Nullable IModelElement refElem) {
		Element newDomElem = ((ModelElement) newElem).domElem;
		Element refDomElem = null;
		if (refElem != null) {
			refDomElem = ((ModelElement) refElem).domElem;
		}
		// Without a reference element, or when it is not in this element's content, the new
		// element is appended. Otherwise it is inserted at the reference's index, just before it.
		// E.g. content [a, b, c] with refElem b gives [a, new, b, c].
		if (refDomElem == null) {
			domElem.add(newDomElem);
		} else {
			int index = domElem.indexOf(refDomElem);
			if (index == -1) {
				domElem.add(newDomElem);
			} else {
				domElem.content().add(index, newDomElem);
			}
		}
		((ModelElement) newElem).doc = doc;
	}

	final void removeChild(IModelElement elem) {
		domElem.remove(((ModelElement) elem).domElem);
	}

	// Text content

	@Override
	public final String getText() {

		return domElem.getText();
	}

	@Override
	public final IModelElement createDetachedCopy() {

		// The copy goes into a new document from the meta-model's factory, under a new
		// ModelDocument. The returned root has no parent, and edits to it do not reach this
		// document or its listeners.
		Element copyDomElem = domElem.createCopy();
		Document copyDomDoc = Models.getXmlDocumentFactory(metaModel)
				.createDocument(copyDomElem);
		IModelDocument doc = new ModelDocument(copyDomDoc, metaModel);
		return doc.getRootElement();
	}

	final void setText(String text) {

		Documents.addXmlSpacePreserveAttribute(domElem,
				Models.getXmlDocumentFactory(metaModel));
		domElem.setText(text);
	}

	// Utils

	final String getRelativeXmlPath() {
		// With a parent, dom4j's unique path relative to the parent's element is returned, which
		// can carry a position index when siblings share the name; the root gives just its
		// qualified name.
		ModelElement parent = (ModelElement) getParentElement();
		if (parent != null) {
			return domElem.getUniquePath(parent.domElem);
		}
		return domElem.getQualifiedName();
	}

	@Override
	public final String toString() {

		return getPublicType().getSimpleName();
	}
}
