/*
 * Keeps, per meta-model, one ModelElementFactory and one FastDocumentFactory, each built on first
 * request and reused afterwards. Both static getters load from Guava caches keyed by the
 * meta-model's equals and hashCode, and no size limit or expiry is configured, so entries stay for
 * the life of the class.
 */
package com.cyderex.mf.core;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.cyderex.commons.dom4j.FastDocumentFactory;

/**
 * A registry of <code>ModelElementFactory</code> and <code>FastDocumentFactory
 * </code> instances. Each instance is associated to a specific <code>
 * IMetaModel</code>.
 * 
 */
final class MetaModelRegistry {

	private static final LoadingCache<IMetaModel, ModelElementFactory> MODEL_ELEM_FACTORY_CACHE = CacheBuilder
			.newBuilder().concurrencyLevel(1)
			.build(new CacheLoader<IMetaModel, ModelElementFactory>() {

				@Override
				public ModelElementFactory load(IMetaModel metaModel)
						throws Exception {

					return new ModelElementFactory(metaModel);
				}
			});

	private static final LoadingCache<IMetaModel, FastDocumentFactory> XML_DOC_FACTORY_CACHE = CacheBuilder
			.newBuilder().concurrencyLevel(1)
			.build(new CacheLoader<IMetaModel, FastDocumentFactory>() {

				@Override
				public FastDocumentFactory load(IMetaModel metaModel) {

					FastDocumentFactory.Builder builder = new FastDocumentFactory.Builder();
					// Every namespace the meta-model declares is registered on the builder, so
					// documents from this factory know all its prefixes.
					for (IModelNamespace ns : metaModel.getNamespaces()) {
						builder.namespace(ns.getPrefix(), ns.getUri());
					}
					return builder.build();
				}
			});

	private MetaModelRegistry() {}

	public static ModelElementFactory getModelElementFactory(
			IMetaModel metaModel) {

		return MODEL_ELEM_FACTORY_CACHE.getUnchecked(metaModel);
	}

	public static FastDocumentFactory getXmlDocumentFactory(
			IMetaModel metaModel) {

		return XML_DOC_FACTORY_CACHE.getUnchecked(metaModel);
	}
}
