/*
 * Supplies Javassist method handlers. One rejects every call with NoSuchMethodException. The
 * other, one per delegate class, forwards a proxy call to a public static method of that class and
 * passes the proxy itself as the first argument. staticDelegate caches its handlers, so repeated
 * calls with the same class return the same instance.
 */
package com.cyderex.mf.core;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javassist.util.proxy.MethodHandler;

/**
 * Class that contains <code>MethodHandler</code> instances that allow
 * interception of method calls in Javassist proxies.
 * 
 */
public final class MethodHandlers {

	private enum NoSuchMethodHandler implements MethodHandler {

		INSTANCE;

		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {

			// The message is the method name with its parameter classes joined by commas, e.g.
			// foo(class java.lang.String, int).
			throw new NoSuchMethodException(
					proxyMethod.getName()
							+ '('
							+ Joiner.on(", ").join(
									proxyMethod.getParameterTypes()) + ')');
		}
	}

	/**
	 * A <code>MethodHandler</code> that executes methods with the same
	 * signature and name of the call in a static class.
	 */
	final static class StaticDelegateMethodHandler implements MethodHandler {

		final Class<?> delegateClass;

		public StaticDelegateMethodHandler(Class<?> delegateClass) {

			this.delegateClass = delegateClass;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Object invoke(Object self, Method proxyMethod,
				Method superMethod, Object[] args) throws Throwable {

			// The static target takes the proxy as an extra leading parameter, typed as the proxy
			// method's declaring type; e.g. getName(String) on interface X resolves to a static
			// getName(X, String).
			Object[] newArgs;
			Class[] argTypes;
			if (args == null) {
				newArgs = new Object[] { self };
				argTypes = new Class[] { proxyMethod.getDeclaringClass() };
			} else {
				newArgs = new Object[args.length + 1];
				newArgs[0] = self;
				System.arraycopy(args, 0, newArgs, 1, args.length);
				argTypes = new Class[args.length + 1];
				argTypes[0] = proxyMethod.getDeclaringClass();
				System.arraycopy(proxyMethod.getParameterTypes(), 0, argTypes,
						1, proxyMethod.getParameterTypes().length);
			}
			// A method named xCallable that returns Callable is not run now: the returned Callable
			// calls static x with the same arguments when invoked. E.g. saveCallable() yields a
			// Callable that runs save(self).
			if (proxyMethod.getReturnType() == Callable.class
					&& proxyMethod.getName().endsWith("Callable")) {
				return getCallable(
						proxyMethod.getName().substring(
								0,
								proxyMethod.getName().length()
										- "Callable".length()), argTypes,
						newArgs);
			}
			// getMethod finds only public methods, and invoke with a null target needs a static
			// one; exceptions thrown inside it arrive wrapped in InvocationTargetException.
			return delegateClass.getMethod(proxyMethod.getName(), argTypes)
					.invoke(null, newArgs);
		}

		private Callable<?> getCallable(final String methodName,
				final Class<?>[] argTypes, final Object[] args) {

			return new Callable<Object>() {

				@Override
				public Object call() throws Exception {

					return delegateClass.getMethod(methodName, argTypes)
							.invoke(null, args);
				}
			};
		}
	}

	private static LoadingCache<Class<?>, MethodHandler> STATIC_DELEGATES = CacheBuilder
			.newBuilder().build(new CacheLoader<Class<?>, MethodHandler>() {

				@Override
				public MethodHandler load(Class<?> input) {

					return new StaticDelegateMethodHandler(input);
				}
			});

	private MethodHandlers() {}

	/**
	 * Return a <code>MethodHandler</code> that executes static methods in the
	 * provided class.
	 */
	public static MethodHandler staticDelegate(Class<?> delegateClass) {

		Preconditions.checkNotNull(delegateClass);
		return STATIC_DELEGATES.getUnchecked(delegateClass);
	}

	/**
	 * Return a <code>MethodHandler</code> that throws an
	 * <code>NoSuchMethodException</code>.
	 */
	public static MethodHandler noSuchMethod() {

		return NoSuchMethodHandler.INSTANCE;
	}
}
