/*
 * Static helpers over meta-models and model element types: they look up the document factory,
 * filter public types, build an element's XML path, name a property in a word format and collect
 * the property classes of an element type.
 */
package com.cyderex.mf.core;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.cyderex.commons.base.ClassPredicates;
import com.cyderex.commons.base.WordFormat;
import com.cyderex.commons.base.annotations.WordFormatText;
import com.cyderex.commons.dom4j.FastDocumentFactory;

import java.util.List;
import java.util.Set;

/**
 * Models utility methods
 */
public class Models {

    private Models() {
    }

    public static FastDocumentFactory getXmlDocumentFactory(IMetaModel metaModel) {
        return MetaModelRegistry.getXmlDocumentFactory(metaModel);
    }

    public static <T extends IModelElement> Iterable<Class<? extends T>> getPublicTypesExtending(Class<T> baseType,
            IMetaModel metaModel) {
        // Guava's filter returns a lazy view over the meta-model's public types; safeCast only
        // changes its static element type.
        return safeCast(Iterables.filter(metaModel.getPublicTypes(), ClassPredicates.<T> isAssignableFrom(baseType)));
    }

    public static String getUniqueXmlPath(IModelElement elem) {
        List<String> segments = Lists.newArrayList();
        // Walks up to the root and inserts each segment at the front, so the path reads root
        // first: segments a then b give /a/b, and a null element gives /.
        while (elem != null) {
            segments.add(0, ((ModelElement) elem).getRelativeXmlPath());
            elem = elem.getParentElement();
        }
        return new StringBuilder("/").append(Joiner.on('/').join(segments)).toString();
    }

    /* unchecked cast between iterables of different element types */
    @SuppressWarnings("unchecked")
    private static <T1, T2> Iterable<T2> safeCast(Iterable<T1> iterable) {
        return (Iterable<T2>) iterable;
    }

    public static final String toString(Class<? extends IModelProperty> prop, WordFormat format) {
        WordFormatText ann = prop.getAnnotation(WordFormatText.class);
        if (ann != null) {
            WordFormat[] formats = ann.format();
            for (int i = 0; i < formats.length; i++) {
                // A matching format is used only if the annotation also has a value at the same
                // index; otherwise the search goes on and may fall back to the class name.
                if (formats[i] == format) {
                    String[] values = ann.value();
                    if (i < values.length) {
                        return values[i];
                    }
                }
            }
        }
        // The simple class name, read as upper camel case, is converted to the requested format.
        return WordFormat.UPPER_CAMEL.to(format, prop.getSimpleName());
    }

    public static List<Class<? extends IModelProperty>> getProperties(Class<? extends IModelElement> type) {
        Set<Class<? extends IModelProperty>> props = Sets.newHashSet();
        addProperties(type, props);
        // The set drops property classes reached through more than one interface; the list order
        // follows the hash set and is not defined.
        return Lists.newArrayList(props);
    }

    /**
     * Collects member classes that are property types, then recurses into each super-interface
     * that is itself a model element type.
     */
    @SuppressWarnings("unchecked")
    private static void addProperties(Class<?> type, Set<Class<? extends IModelProperty>> props) {
        for (Class<?> cl : type.getClasses()) {
            if (IModelProperty.class.isAssignableFrom(cl)) {
                props.add((Class<? extends IModelProperty>) cl);
            }
        }
        for (Class<?> cl : type.getInterfaces()) {
            if (IModelElement.class.isAssignableFrom(cl)) {
                addProperties(cl, props);
            }
        }
    }

}
