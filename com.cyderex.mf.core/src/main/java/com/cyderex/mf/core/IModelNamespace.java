package com.cyderex.mf.core;

/**
 * A namespace for an xml representation of an <code>IMetaModel</code>.
 * 
 */
public interface IModelNamespace {

	/**
	 * Prefix and URI are registered as a pair in the meta-model's XML document factory.
	 */
	String getPrefix();

	String getUri();
}
