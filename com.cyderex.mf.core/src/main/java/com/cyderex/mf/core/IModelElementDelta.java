package com.cyderex.mf.core;

import java.util.Set;

/**
 * 
 * 
 * A <code>ModelElementDelta</code> describes changes in a model element between
 * a model element tree and a newer tree.
 * 
 */
public interface IModelElementDelta {

	int NOOP = 0;

	/**
	 * Kinds are distinct bit flags. The only combination ever stored is REORDERED | CHANGED; all
	 * other states hold a single flag.
	 */
	int ADDED = 0x000001;

	int REMOVED = 0x000010;

	int CHANGED = 0x000100;

	int REORDERED = 0x001000;

	IModelElement getElement();

	IModelElement getOldParentElement();

	int getKinds();

	boolean hasKind(int... kind);

	Set<Class<? extends IModelProperty>> getChangedProperties();

	boolean isPropertyChanged(Class<? extends IModelProperty> prop);

	String getOldPropertyValue(Class<? extends IModelProperty> prop);

	boolean isTextChanged();
}
