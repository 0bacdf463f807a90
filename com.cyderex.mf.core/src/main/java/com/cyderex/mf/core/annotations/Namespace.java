/*
 * Annotation naming a namespace class for types, methods or fields, with a nested Evaluator that
 * resolves the annotation on a class to an IModelNamespace instance.
 */
package com.cyderex.mf.core.annotations;

import com.cyderex.mf.core.IModelNamespace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Element's namespace
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespace {

    final class Evaluator {

        private static final Log LOG = LogFactory.getLog(Namespace.class);
        
        /**
         * Returns null when the class lacks the annotation or when instantiation fails; each
         * failure is logged together with the class.
         */
        public static IModelNamespace get(Class<?> cl) {
            Namespace ns = cl.getAnnotation(Namespace.class);
            if (ns != null) {
                Class<? extends IModelNamespace> value = ns.value();
                if (value.isEnum()) {
                    // For an enum, the first declared constant is returned and no instance is
                    // created.
                    return value.getEnumConstants()[0];
                }
                try {
                    // Any other class is instantiated reflectively through its accessible
                    // no-argument constructor.
                    return value.newInstance();
                } catch (InstantiationException e) {
                    LOG.error(String.format("Unable to extract namespace from %s", cl), e);
                    return null;
                } catch (IllegalAccessException e) {
                    LOG.error(String.format("Unable to extract namespace from %s", cl), e);
                    return null;
                }
            }
            return null;
        }
    }

    Class<? extends IModelNamespace> value();

}
