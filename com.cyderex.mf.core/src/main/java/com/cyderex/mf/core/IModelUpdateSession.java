package com.cyderex.mf.core;

import javax.annotation.Nullable;

/**
 * The interface of a session that allows to edit an <code>IModelDocument</code>
 * .
 * 
 */
public interface IModelUpdateSession {

	void setProperty(IModelElement elem, Class<? extends IModelProperty> prop,
			String newValue);

	void addChild(IModelElement newElem, IModelElement parent,
			@Nullable IModelElement refElem);

	void remove(IModelElement elem);

	<T extends IModelElement> T create(Class<T> type);

	void setText(IModelElement elem, String text);
}
