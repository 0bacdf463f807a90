package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.cyderex.commons.dom4j.FastDocumentFactory;
import com.cyderex.mf.core.annotations.GenericType;
import com.cyderex.mf.core.annotations.Namespace;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;

import javassist.util.proxy.ProxyFactory;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Factory for {@link IModelElement model elements}. This factory create
 * {@link IModelElement model elements} assigning them the right concrete
 * type and attach to them the right delegates to implement the methods
 * defined in the target {@link IModelElement model elements} interfaces.
 */
final class ModelElementFactory {

    /**
     * When several predicates accept the same element, HashMap iteration order decides which type
     * findByPredicate returns.
     */
    private Map<Predicate<Element>, Class<? extends IModelElement>> predicateTypeMap = Maps.newHashMap();
    private Map<QName, Class<? extends IModelElement>> qnameTypeMap = Maps.newHashMap();
    private Map<Class<? extends IModelElement>, QName> typeQNameMap = Maps.newHashMap();
    private Map<Class<? extends IModelElement>, Constructor<? extends IModelElement>> typeConstructorMap = Maps.newHashMap();

    /**
     * Every public type must have a simple name starting with 'I'. Types annotated with
     * GenericType are matched by predicate. All other types are matched by a QName built from the
     * name without the 'I', so IPage gives "Page". Every type, generic or not, gets a cached proxy
     * constructor.
     */
    ModelElementFactory(IMetaModel metaModel) throws IllegalAccessException, InstantiationException, SecurityException, NoSuchMethodException {
        Preconditions.checkNotNull(metaModel);
        for (Class<? extends IModelElement> publicType : metaModel.getPublicTypes()) {
            String publicTypeName = publicType.getSimpleName();
            // Check that publicType starts with the 'I' character.
            if (publicTypeName.length() == 0 || publicTypeName.charAt(0) != 'I') {
                throw new IllegalArgumentException("Model type name does not start with the character 'I': " + publicTypeName);
            }
            GenericType genericTypeAnn = publicType.getAnnotation(GenericType.class);
            if (genericTypeAnn != null) {
                // The predicate class needs an accessible no-arg constructor; instantiation errors
                // abort the whole factory.
                Predicate<Element> predicate = genericTypeAnn.value().newInstance();
                predicateTypeMap.put(predicate, publicType);
            } else {
                // Extract localName from publicType interface, omitting initial 'I':
                String localName = publicTypeName.substring(1);
                QName qname = null;
                Namespace nsAnn = publicType.getAnnotation(Namespace.class);
                FastDocumentFactory docFactory = MetaModelRegistry.getXmlDocumentFactory(metaModel);
                if (nsAnn != null) {
                    IModelNamespace ns = Namespace.Evaluator.get(publicType);
                    qname = docFactory.createQName(localName, ns.getPrefix(), ns.getUri());
                } else {
                    qname = docFactory.createQName(localName);
                }
                // If two types map to the same QName, the later one replaces the earlier in
                // qnameTypeMap.
                qnameTypeMap.put(qname, publicType);
                typeQNameMap.put(publicType, qname);
            }
            // Create and cache proxy constructor for the given model type:
            ProxyFactory factory = new ProxyFactory();
            factory.setSuperclass(ModelElement.class);
            factory.setInterfaces(new Class<?>[]{publicType});
            factory.setHandler(new ModelMethodHandler(publicType, metaModel));
            // Methods excluded by the filter run on ModelElement itself, not through
            // ModelMethodHandler.
            factory.setFilter(ModelMethodFilter.INSTANCE);
            Class<? extends IModelElement> proxyClass = factory.createClass().asSubclass(IModelElement.class);
            // The proxy must expose a public (Element, Class, ModelDocument) constructor, or
            // NoSuchMethodException aborts construction.
            Constructor<? extends IModelElement> ctor = proxyClass.getConstructor(Element.class, Class.class, ModelDocument.class);
            typeConstructorMap.put(publicType, ctor);
        }
    }

    /**
     * Create a concrete instance for the given XML element.
     * @param elem The XML element.
     * @param doc The document.
     * @return The model element if found, null otherwise.
     * @throws IllegalStateException if the model element constructor fails.
     */
    public IModelElement newElement(Element elem, ModelDocument doc) {
        Preconditions.checkNotNull(elem);
        // A QName match always wins over a predicate match.
        Class<? extends IModelElement> publicType = qnameTypeMap.get(elem.getQName()); // First find public type by name...
        if (publicType == null) {
            publicType = findByPredicate(elem); // ... fallback on predicate based search.
        }
        if (publicType != null) {
            try {
                return typeConstructorMap.get(publicType).newInstance(elem, publicType, doc);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(String.format("Unable to create model element for element %s", elem), e);
            }
        }
        return null;
    }

    /**
     * Create a concrete instance for the given XML element public type.
     * @param type The public model type.
     * @param doc The document.
     * @return The model element if found, null otherwise.
     */
    public <T extends IModelElement> T newElement(Class<T> type, ModelDocument doc) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(doc);
        // Only types without GenericType have an entry here, so generic types are refused.
        QName qname = typeQNameMap.get(type);
        Preconditions.checkArgument(qname != null, "No element name for type %s", type);
        DocumentFactory xmlFactory = Models.getXmlDocumentFactory(doc.getMetaModel());
        Element domElem = xmlFactory.createElement(qname);
        T elem = type.cast(newElement(domElem, doc));
        // Attaches the model element to its DOM element as user data.
        domElem.setData(elem);
        return elem;
    }

    /**
     * Returns null for generic or unregistered types.
     */
    public <T extends IModelElement> QName getQName(Class<T> type) {
        Preconditions.checkNotNull(type);
        return typeQNameMap.get(type);
    }

    private final Class<? extends IModelElement> findByPredicate(Element item) {
        for (Map.Entry<Predicate<Element>, Class<? extends IModelElement>> entry : predicateTypeMap.entrySet()) {
            if (entry.getKey().apply(item)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
