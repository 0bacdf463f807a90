// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.dom4j;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;

/**
 * A dom4j document factory whose documents are {@link FastDocument}s and whose elements keep what
 * setData stores. The builder's namespaces are the prefixes XPath expressions may use.
 */
public class FastDocumentFactory extends org.dom4j.DocumentFactory {

	private static final long serialVersionUID = 1L;

	public static final class Builder {

		private final Map<String, String> namespaces = new HashMap<String, String>();

		public Builder namespace(String prefix, String uri) {
			namespaces.put(prefix, uri);
			return this;
		}

		public FastDocumentFactory build() {
			FastDocumentFactory factory = new FastDocumentFactory();
			factory.setXPathNamespaceURIs(new HashMap<String, String>(namespaces));
			return factory;
		}
	}

	/**
	 * An element with a data slot of its own; a copy starts with an empty one.
	 */
	private static final class FastElement extends DefaultElement {

		private static final long serialVersionUID = 1L;

		private Object data;

		FastElement(QName qname) {
			super(qname);
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public void setData(Object data) {
			this.data = data;
		}

		@Override
		public Object clone() {
			FastElement answer = (FastElement) super.clone();
			answer.data = null;
			return answer;
		}
	}

	@Override
	public Document createDocument() {
		return new FastDocument(this);
	}

	@Override
	public Element createElement(QName qname) {
		return new FastElement(qname);
	}
}
