package com.cyderex.mf.core;

/**
 * 
 * A property of a model element.
 * 
 */
public interface IModelProperty {

	// just the mark
}
