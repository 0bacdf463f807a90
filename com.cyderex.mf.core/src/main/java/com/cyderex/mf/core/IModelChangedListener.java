package com.cyderex.mf.core;

/**
 * 
 * Interface of an object that listens <code>ModelChangedEvent</code> fired by a
 * <code>IModelDocument</code>.
 * 
 */
public interface IModelChangedListener {

	/**
	 * Called once per delivered update, and only when the delta map is not empty.
	 */
	void modelChanged(ModelChangedEvent event);
}
