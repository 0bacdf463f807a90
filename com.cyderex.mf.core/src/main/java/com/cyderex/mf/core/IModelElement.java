package com.cyderex.mf.core;

import java.util.List;

import org.dom4j.QName;

/**
 * The interface of a meta-model element, an object dedicated to model the xml
 * structure of the model's public elements.
 */
public interface IModelElement {

	Class<? extends IModelElement> getPublicType();

	IModelDocument getDocument();

	IModelElement getParentElement();

	IModelElement selectSingle(String xpathExpr);

	List<IModelElement> select(String xpathExpr);

	List<IModelElement> children(Class<? extends IModelElement> type);

	List<IModelElement> children(QName qname);

	String valueOf(String xpathExpr);

	/**
	 * Returns an empty string, not null, when the attribute is absent.
	 */
	String getStringValue(Class<? extends IModelProperty> prop);

	String getText();

	/**
	 * The copy is bound to a new document of the same meta-model, so edits to it do not reach this
	 * document.
	 */
	IModelElement createDetachedCopy();
}
