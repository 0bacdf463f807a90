// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.dom4j;

import org.dom4j.tree.DefaultDocument;

/**
 * A document that knows the {@link FastDocumentFactory} that made it.
 */
public class FastDocument extends DefaultDocument {

	private static final long serialVersionUID = 1L;

	FastDocument(FastDocumentFactory factory) {
		setDocumentFactory(factory);
	}

	public FastDocumentFactory getFastDocumentFactory() {
		return (FastDocumentFactory) getDocumentFactory();
	}
}
