/*
 * Backs javassist proxies of model element interfaces by turning each called method into a small
 * handler that reads or writes element properties, selects child elements by XPath, or adds or
 * removes elements. newHandler picks the handler by reflection over the method's name, parameter
 * and return types, its annotations on the type interface, and the nested interfaces of its
 * declaring class. Handlers are cached per proxy Method, so the reflective matching runs only on
 * the first call of each method. Getters parse the element's string values and fall back to
 * annotated defaults. Setters and structural changes go through the ModelDocument update session,
 * and calls that match no rule get MethodHandlers.noSuchMethod().
 */
package com.cyderex.mf.core;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.cyderex.commons.base.WordFormat;
import com.cyderex.mf.core.annotations.CustomMethod;
import com.cyderex.mf.core.annotations.DefaultBigDecimalValue;
import com.cyderex.mf.core.annotations.DefaultBooleanValue;
import com.cyderex.mf.core.annotations.DefaultEnumValue;
import com.cyderex.mf.core.annotations.DefaultIntegerValue;
import com.cyderex.mf.core.annotations.Property;
import com.cyderex.mf.core.annotations.XPath;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javassist.util.proxy.MethodHandler;

import org.dom4j.QName;

class ModelMethodHandler implements MethodHandler {

	/**
	 * Handler cache keyed by the proxy Method, with no eviction configured. If the type interface
	 * has no public method with the same name and parameter types, getMethod throws
	 * NoSuchMethodException, and the method is mapped to the noSuchMethod handler rather than
	 * failing the load.
	 */
	private LoadingCache<Method, MethodHandler> handlerCache = CacheBuilder.newBuilder()
            .concurrencyLevel(1)
            .<Method, MethodHandler>build(new CacheLoader<Method, MethodHandler>() {
                public MethodHandler load(Method method) {
                    try {
                        return newHandler(method);
                    } catch (NoSuchMethodException e) {
                        return MethodHandlers.noSuchMethod();
                    }
                }
            });

	/**
	 * Interface searched with getMethod for the annotations that steer dispatch: CustomMethod,
	 * Property and XPath.
	 */
	private Class<? extends IModelElement> type;

	/**
	 * Used only to resolve the QName of child element types for single-element setters.
	 */
	private IMetaModel metaModel;

	public ModelMethodHandler(Class<? extends IModelElement> type,
			IMetaModel metaModel) {
		this.type = type;
		this.metaModel = metaModel;
	}

	@Override
	public Object invoke(Object self, Method proxyMethod, Method superMethod,
			Object[] args) throws Throwable {
		// The first call builds the handler, and later calls reuse it. Because this is a Guava
		// LoadingCache, an unchecked exception thrown while building a handler reaches the caller
		// wrapped in UncheckedExecutionException. An example is a missing default annotation
		// rejected by checkNotNull.
		return handlerCache.get(proxyMethod).invoke(self, proxyMethod, superMethod, args);
	}

	/**
	 * Rules are tried in a fixed order, and the first match wins: CustomMethod; one-argument void
	 * setters and adders; delete(); rejection of any other method with arguments or a void return;
	 * Property getters; name-derived property getters; boolean is/has getters; and last, element,
	 * list or string selection by XPath.
	 */
	private MethodHandler newHandler(Method proxyMethod)
			throws NoSuchMethodException {
		Class<?> returnType = proxyMethod.getReturnType();
		String methodName = proxyMethod.getName();
		Method typeMethod = type.getMethod(methodName, proxyMethod
				.getParameterTypes());
		CustomMethod customMethodAnn = typeMethod
				.getAnnotation(CustomMethod.class);
		// CustomMethod overrides every naming rule, and the call is sent to a static delegate in
		// the annotated class.
		if (customMethodAnn != null) {
			Class<?> delegateClass = customMethodAnn.value();
			return MethodHandlers.staticDelegate(delegateClass);
		}
		if (proxyMethod.getParameterTypes().length == 1
				&& void.class == returnType) {
			Class<?> argType = proxyMethod.getParameterTypes()[0];
			if (methodName.startsWith("set")) {
				// The property name is the text after "set": setName gives "Name". It must equal
				// the simple name of a nested interface of the declaring class that extends
				// IModelProperty.
				String propName = methodName.substring(3);
				if (String.class.isAssignableFrom(argType)) {
					for (Class<?> cl : proxyMethod.getDeclaringClass()
							.getDeclaredClasses()) {
						if (cl.getSimpleName().equals(propName)) {
							if (cl.isInterface()
									&& IModelProperty.class
											.isAssignableFrom(cl)) {
								return new SetPropertyHandler(cl
										.asSubclass(IModelProperty.class));
							}
						}
					}
				} else if (int.class.isAssignableFrom(argType)){
					// An int setter uses the same name matching, and the value is stored as text.
					for (Class<?> cl : proxyMethod.getDeclaringClass().getDeclaredClasses()) {
						if (cl.getSimpleName().equals(propName)) {
							if (cl.isInterface()
									&& IModelProperty.class
											.isAssignableFrom(cl)) {
								return new SetIntegerPropertyHandler(cl
										.asSubclass(IModelProperty.class));
							}
						}
					}
				} else if (Enum.class.isAssignableFrom(argType)) {
					for (Class<?> cl : proxyMethod.getDeclaringClass()
							.getDeclaredClasses()) {
						// For enum setters the argument type itself must be a nested class of the
						// declaring type that implements IModelProperty, and the derived name is
						// ignored.
						if (cl == argType
								&& IModelProperty.class.isAssignableFrom(cl)) {
							return newSetEnumPropertyHandler(cl, typeMethod);
						}
					}
				}
			}
			// A one-argument void method whose argument is a model element either replaces the
			// single child of that type (setX) or appends a child (addX).
			if (IModelElement.class.isAssignableFrom(argType)) {
				if (methodName.startsWith("set")) {
					return new SetSingleElementHandler(argType
							.asSubclass(IModelElement.class), metaModel);
				} else if (methodName.startsWith("add")) {
					return AddElementHandler.INSTANCE;
				}
			}
		}
		// delete() with no arguments removes this element from its document.
		if (methodName.equals("delete") && void.class == returnType
				&& proxyMethod.getParameterTypes().length == 0) {
			return DeleteElementHandler.INSTANCE;
		}
		// Anything left that takes arguments or returns void is unsupported. This includes a
		// setter with no matching property interface.
		if (proxyMethod.getParameterTypes().length > 0
				|| void.class == returnType) {
			return MethodHandlers.noSuchMethod();
		}
		// Property names the property interface directly and skips the name matching. Only
		// non-String return types make GetPropertyHandler treat the stored value as a reference.
		Property propAnn = typeMethod.getAnnotation(Property.class);
		if (propAnn != null) {
			return new GetPropertyHandler(propAnn.value(), typeMethod);
		}
		String xpathExpr = getAnnotatedXPath(typeMethod);
		// Name-derived getters apply only when no XPath annotation is present. For example,
		// getTitle gives "Title".
		if (methodName.startsWith("get") && xpathExpr == null) {
			String propName = methodName.substring(3);
			if (String.class.isAssignableFrom(returnType)) {
				for (Class<?> cl : proxyMethod.getDeclaringClass()
						.getDeclaredClasses()) {
					if (cl.getSimpleName().equals(propName)) {
						if (cl.isInterface()
								&& IModelProperty.class.isAssignableFrom(cl)) {
							return new GetPropertyHandler(cl
									.asSubclass(IModelProperty.class), typeMethod);
						}
					}
				}
			} else if (int.class.isAssignableFrom(returnType)) {
				// An int getter needs DefaultIntegerValue on the matched property interface.
				for (Class<?> cl : proxyMethod.getDeclaringClass()
						.getDeclaredClasses()) {
					if (cl.getSimpleName().equals(propName)) {
						if (cl.isInterface()
								&& IModelProperty.class.isAssignableFrom(cl)) {
							return new GetIntegerPropertyHandler(cl
									.asSubclass(IModelProperty.class), typeMethod);
						}
					}
				}
			} else if (BigDecimal.class.isAssignableFrom(returnType)) {
				// A BigDecimal getter needs DefaultBigDecimalValue on the matched property
				// interface.
				for (Class<?> cl : proxyMethod.getDeclaringClass()
						.getDeclaredClasses()) {
					if (cl.getSimpleName().equals(propName)) {
						if (cl.isInterface()
								&& IModelProperty.class.isAssignableFrom(cl)) {
							return new GetBigDecimalPropertyHandler(cl
									.asSubclass(IModelProperty.class), typeMethod);
						}
					}
				}
			} else if (Enum.class.isAssignableFrom(returnType)) {
				for (Class<?> cl : proxyMethod.getDeclaringClass()
						.getDeclaredClasses()) {
					// As with enum setters, the return type itself must be the nested property
					// enum.
					if (cl == returnType
							&& IModelProperty.class.isAssignableFrom(cl)) {
						return newGetEnumPropertyHandler(cl, typeMethod);
					}
				}
			}
		}
		if ((methodName.startsWith("is") || methodName.startsWith("has"))
				&& xpathExpr == null && boolean.class.isAssignableFrom(returnType)) {
			// isActive gives "Active" by dropping 2 characters, and hasChildren gives "Children"
			// by dropping 3. The property interface needs DefaultBooleanValue.
			String propName = methodName.substring(methodName.startsWith("is") ? 2 : 3);
			for (Class<?> cl : proxyMethod.getDeclaringClass()
					.getDeclaredClasses()) {
				if (cl.getSimpleName().equals(propName)) {
					if (cl.isInterface()
                            && IModelProperty.class.isAssignableFrom(cl)) {
						return new GetBooleanPropertyHandler(cl
								.asSubclass(IModelProperty.class), typeMethod);
					}
				}
			}
		}
		// Reached when no property getter matched. Element getters without XPath use the rest of
		// the name as the expression, so getOwner selects "Owner".
		if (IModelElement.class.isAssignableFrom(returnType)) {
			if (!methodName.startsWith("get")) {
				return MethodHandlers.noSuchMethod();
			}
			if (xpathExpr == null) {
				xpathExpr = methodName.substring("get".length());
			}
			return new SelectSingleElementHandler(xpathExpr);
		} else if (List.class.isAssignableFrom(returnType)) {
			// A list getter needs the get prefix and either an XPath annotation or a name ending
			// in "List". For example, getItemList selects "Item".
			if (!methodName.startsWith("get")
					|| xpathExpr == null && !methodName.endsWith("List")) {
				return MethodHandlers.noSuchMethod();
			}
			if (xpathExpr == null) {
				xpathExpr = methodName.substring("get".length(),
						methodName.length() - "List".length());
			}
			return new SelectElementsHandler(xpathExpr);
		} else if (String.class.isAssignableFrom(returnType)
				&& xpathExpr != null) {
			if (!methodName.startsWith("get")) {
				return MethodHandlers.noSuchMethod();
			}
			return new ValueOfHandler(xpathExpr);
		} else {
			return MethodHandlers.noSuchMethod();
		}
	}

	/**
	 * Returns the XPath annotation value, or null when it is absent. Null tells newHandler to use
	 * the name-derived rules.
	 */
	private String getAnnotatedXPath(Method typeMethod) {
		if (typeMethod != null) {
			XPath customXPath = typeMethod.getAnnotation(XPath.class);
			if (customXPath != null) {
				return customXPath.value();
			}
		}
		return null;
	}

	/**
	 * The caller has already checked that cl is an enum implementing IModelProperty, so both
	 * asSubclass calls succeed. The raw types bridge the wildcard Class to T extends Enum<T>.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static GetEnumPropertyHandler newGetEnumPropertyHandler(
			Class<?> cl, Method typeMethod) {
		return new GetEnumPropertyHandler(cl.asSubclass(Enum.class), cl
				.asSubclass(IModelProperty.class), typeMethod);
	}

	/**
	 * Same bridge as newGetEnumPropertyHandler, used for enum setters.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static SetEnumPropertyHandler newSetEnumPropertyHandler(Class<?> cl,
			Method typeMethod) {
		return new SetEnumPropertyHandler(cl.asSubclass(Enum.class), cl
				.asSubclass(IModelProperty.class), typeMethod);
	}

	private static final class SelectSingleElementHandler implements
			MethodHandler {
		private String xpathExpr;

		public SelectSingleElementHandler(String xpathExpr) {
			this.xpathExpr = xpathExpr;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			// Returns whatever selectSingle yields for the expression, evaluated against this
			// element.
			return ((IModelElement) self).selectSingle(xpathExpr);
		}
	}

	private static final class SelectElementsHandler implements MethodHandler {
		private String xpathExpr;

		public SelectElementsHandler(String xpathExpr) {
			this.xpathExpr = xpathExpr;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			// Returns the selected elements for the expression as a list.
			return ((IModelElement) self).select(xpathExpr);
		}
	}

	private static final class ValueOfHandler implements MethodHandler {
		private String xpathExpr;

		public ValueOfHandler(String xpathExpr) {
			this.xpathExpr = xpathExpr;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			// Returns the string value of the expression evaluated against this element.
			return ((IModelElement) self).valueOf(xpathExpr);
		}
	}

	private static final class GetPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		/**
		 * True when the getter returns something other than String. The stored text is then a
		 * reference key that is resolved through the document. Only Property getters can set this,
		 * because name-derived string getters always return String.
		 */
		private boolean reference;

		public GetPropertyHandler(Class<? extends IModelProperty> prop, Method method) {
			this.prop = prop;
			this.reference = String.class != method.getReturnType();
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			String value = elem.getStringValue(prop);
			if (reference) {
				// An empty stored value means there is no reference, and the getter returns null.
				if (!value.equals("")) {
					return elem.getDocument().getByReference(value);
				}
				return null;
			}
			return value;
		}
	}

	private static final class GetIntegerPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		private int defaultValue;

		/**
		 * The default comes from DefaultIntegerValue on the property interface. checkNotNull
		 * throws NullPointerException with the formatted message when the annotation is missing,
		 * which fails handler creation on the first call.
		 */
		public GetIntegerPropertyHandler(Class<? extends IModelProperty> prop, Method method) {
			this.prop = prop;
			DefaultIntegerValue defaultValueAnn = prop.getAnnotation(DefaultIntegerValue.class);
			Preconditions.checkNotNull(defaultValueAnn, "Could not find annotation @%s on property %s", 
					DefaultIntegerValue.class.getSimpleName(), prop.getCanonicalName());
			if (defaultValueAnn != null) {
				defaultValue = defaultValueAnn.value();
			}
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			String value = elem.getStringValue(prop);
			// Text that will not parse falls back to the default: "42" gives 42, while "" or "abc"
			// gives defaultValue. Integer.parseInt also throws NumberFormatException for null.
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	private static final class GetBigDecimalPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		private BigDecimal defaultValue;

		public GetBigDecimalPropertyHandler(Class<? extends IModelProperty> prop, Method method) {
			this.prop = prop;
			DefaultBigDecimalValue defaultValueAnn = prop.getAnnotation(DefaultBigDecimalValue.class);
			Preconditions.checkNotNull(defaultValueAnn, "Could not find annotation @%s on property %s", 
					DefaultBigDecimalValue.class.getSimpleName(), prop.getCanonicalName());
			if (defaultValueAnn != null) {
				// The annotation holds the default as text, and it is parsed once here. Default
				// text that is not a number throws NumberFormatException at construction.
				defaultValue = new BigDecimal(defaultValueAnn.value());
			}
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			String value = elem.getStringValue(prop);
			// Text that is not a number, such as "", yields the default. "1.50" keeps its scale of
			// 2.
			try {
				return new BigDecimal(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	private static final class GetBooleanPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		private boolean defaultValue;

		public GetBooleanPropertyHandler(Class<? extends IModelProperty> prop, Method method) {
			this.prop = prop;
			// As for integers, DefaultBooleanValue is required on the property interface.
			DefaultBooleanValue defaultValueAnn = prop.getAnnotation(DefaultBooleanValue.class);
			Preconditions.checkNotNull(defaultValueAnn, "Could not find annotation @%s on property %s", 
					DefaultBooleanValue.class.getSimpleName(), prop.getCanonicalName());
			if (defaultValueAnn != null) {
				defaultValue = defaultValueAnn.value();
			}
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			String value = elem.getStringValue(prop);
			// Only the exact lowercase strings are recognised. "TRUE", "yes" or "" all yield the
			// annotated default.
			if ("true".equals(value)) {
				return true;
			} else if ("false".equals(value)) {
				return false;
			}
			return defaultValue;
		}
	}

	private static final class GetEnumPropertyHandler<T extends Enum<T>>
			implements MethodHandler {
		private Class<T> enumType;

		private Class<? extends IModelProperty> prop;

		private T defaultValue;

		/**
		 * The default is the enum constant whose public field carries DefaultEnumValue. getFields
		 * returns the constants as public static fields, and they are matched by name to the
		 * constants map. The first annotated constant found wins. An enum with no constants, or
		 * with none annotated, fails checkNotNull.
		 */
		public GetEnumPropertyHandler(Class<T> enumType,
				Class<? extends IModelProperty> prop, Method method) {
			this.enumType = enumType;
			this.prop = prop;
			Map<String, T> enumItems = Maps.newHashMap();
			T[] enumConstants = enumType.getEnumConstants();
			if (enumConstants.length > 0) {
				for (T enumConstant : enumConstants) {
					enumItems.put(enumConstant.name(), enumConstant);
				}
				Field[] fields = enumType.getFields();
				for (Field f : fields) {
					T enumItem = enumItems.get(f.getName());
					if (enumItem != null) {
						DefaultEnumValue defEnumValue = f.getAnnotation(DefaultEnumValue.class);
						if (defEnumValue != null) {
							defaultValue = enumItem;
							break;
						}
					}
				}
			}
			Preconditions.checkNotNull(defaultValue, "Could not find annotation @%s on a item of enum %s", 
					DefaultEnumValue.class.getSimpleName(), enumType.getCanonicalName());
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			String value = elem.getStringValue(prop);
			try {
				// The stored value is converted from LOWER_CAMEL to UPPER_UNDERSCORE form by
				// WordFormat before lookup. This is the opposite direction to the setter. An
				// unknown name makes Enum.valueOf throw IllegalArgumentException, and the default
				// is returned.
				return Enum.valueOf(enumType, WordFormat.LOWER_CAMEL.to(
						WordFormat.UPPER_UNDERSCORE, value));
			} catch (IllegalArgumentException e) {
				return defaultValue;
			}
		}
	}

	private static final class SetPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		public SetPropertyHandler(Class<? extends IModelProperty> prop) {
			this.prop = prop;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// The argument is passed to the update session unchanged, null included.
			doc.getUpdateSession().setProperty(elem, prop, (String) args[0]);
			return null;
		}
	}

	private static final class SetEnumPropertyHandler<T extends Enum<T>>
			implements MethodHandler {
		private Class<T> enumType;

		private Class<? extends IModelProperty> prop;

		public SetEnumPropertyHandler(Class<T> enumType,
				Class<? extends IModelProperty> prop, Method method) {
			this.enumType = enumType;
			this.prop = prop;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// A null enum writes an empty string instead of a constant name.
			if (args[0] == null) {
				doc.getUpdateSession().setProperty(elem, prop, "");
			} else {
				T enumValue = enumType.cast(args[0]);
				// The constant name is converted from UPPER_UNDERSCORE to LOWER_CAMEL form before
				// it is stored.
				String value = WordFormat.UPPER_UNDERSCORE.to(
						WordFormat.LOWER_CAMEL, enumValue.name());
				doc.getUpdateSession().setProperty(elem, prop, value);
			}
			return null;
		}
	}

	private static final class SetIntegerPropertyHandler implements MethodHandler {
		private Class<? extends IModelProperty> prop;

		public SetIntegerPropertyHandler(Class<? extends IModelProperty> prop) {
			this.prop = prop;
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// The proxied parameter is a primitive int, so args[0] is a boxed Integer, written as
			// decimal text.
			doc.getUpdateSession().setProperty(elem, prop, ((Integer)args[0]).toString());
			return null;
		}
	}

	private static final class SetSingleElementHandler implements
			MethodHandler {
		private QName qname;

		public SetSingleElementHandler(Class<? extends IModelElement> childType, IMetaModel metaModel) {
			// The child element's QName is resolved once, when the handler is created, through the
			// element factory registered for metaModel.
			qname = MetaModelRegistry.getModelElementFactory(metaModel)
					.getQName(childType);
		}

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// Every existing child with this QName is removed before the new one is added, so the
			// setter replaces rather than accumulates. Passing null simply clears them.
			for (IModelElement oldChild : elem.children(qname)) {
				doc.getUpdateSession().remove(oldChild);
			}
			if (args[0] != null) {
				doc.getUpdateSession().addChild((IModelElement) args[0], elem,
						null);
			}
			return null;
		}

	}

	private static final class AddElementHandler implements MethodHandler {

		/**
		 * Stateless, so one shared instance serves every addX method.
		 */
		private static final MethodHandler INSTANCE = new AddElementHandler();

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// A null argument is ignored, and nothing is added.
			if (args[0] != null) {
				doc.getUpdateSession().addChild((IModelElement) args[0], elem,
						null);
			}
			return null;
		}

	}

	private static final class DeleteElementHandler implements MethodHandler {

		private static final MethodHandler INSTANCE = new DeleteElementHandler();

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {
			IModelElement elem = (IModelElement) self;
			ModelDocument doc = (ModelDocument) elem.getDocument();
			// The element removes itself through its own document's update session.
			doc.getUpdateSession().remove(elem);
			return null;
		}

	}

}
