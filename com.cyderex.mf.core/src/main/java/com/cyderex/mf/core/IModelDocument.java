package com.cyderex.mf.core;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.Writer;

import javax.annotation.Nullable;
import javax.annotation.WillNotClose;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * The interface of a model document, an element dedicated to access and change
 * the xml representation of the model's public elements.
 */
public interface IModelDocument {

	IMetaModel getMetaModel();

	IModelElement getRootElement();

	IModelElement getByReference(String ref);

	void addModelChangedListener(IModelChangedListener elementChangedListener);

	void removeModelChangedListener(IModelChangedListener elementChangedListener);

	/**
	 * Replaces the current session; if the old one still has deltas, they are dropped with a
	 * warning and never sent to listeners.
	 */
	IModelUpdateSession startUpdate();

	IModelUpdateSession getUpdateSession();

	void endUpdate();

	<T extends IModelElement> T create(Class<T> type);

	/**
	 * Output is pretty-printed UTF-8. The writer is flushed but not closed, so the caller still
	 * owns it.
	 */
	void toXml(@WillNotClose Writer writer,
			@Nullable Predicate<Element> elemPredicate,
			@Nullable Predicate<Attribute> attrPredicate) throws IOException;
}
