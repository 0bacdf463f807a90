package com.cyderex.mf.core;

/**
 * The interface used to access the public elements of meta-model. A meta-model
 * is the definition of management and business concepts.
 * 
 *
 */
public interface IMetaModel {

	String getId();

	Iterable<Class<? extends IModelElement>> getPublicTypes();

	/**
	 * Each namespace's prefix and URI are registered in the XML document factory built for this
	 * meta-model.
	 */
	Iterable<? extends IModelNamespace> getNamespaces();
}
