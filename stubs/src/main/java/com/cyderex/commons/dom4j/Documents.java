// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.dom4j;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.annotation.Nullable;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class Documents {

	private Documents() {
	}

	/**
	 * The writer leaves out each element that elemPredicate rejects, with its content, and each
	 * attribute that attrPredicate rejects; a null predicate accepts all.
	 */
	public static XMLWriter newFilteredXmlWriter(OutputFormat format,
			@Nullable final Predicate<Element> elemPredicate,
			@Nullable final Predicate<Attribute> attrPredicate) throws UnsupportedEncodingException {
		return new XMLWriter(format) {

			@Override
			protected void writeElement(Element element) throws IOException {
				if (elemPredicate == null || elemPredicate.apply(element)) {
					super.writeElement(element);
				}
			}

			@Override
			protected void writeAttribute(Attribute attribute) throws IOException {
				if (attrPredicate == null || attrPredicate.apply(attribute)) {
					super.writeAttribute(attribute);
				}
			}
		};
	}

	public static void addXmlSpacePreserveAttribute(Element elem, FastDocumentFactory factory) {
		elem.addAttribute(factory.createQName("space", Namespace.XML_NAMESPACE), "preserve");
	}
}
