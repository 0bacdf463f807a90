// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.eclipse.core.runtime;

import javax.annotation.Nullable;

import org.apache.commons.logging.LogFactory;

public final class Logs {

	private Logs() {
	}

	/**
	 * Writes the warning to the log of the plug-in's class, or of this class for a null plug-in.
	 */
	public static void logWarning(@Nullable Object plugin, String message, @Nullable Throwable throwable) {
		LogFactory.getLog(plugin != null ? plugin.getClass() : Logs.class).warn(message, throwable);
	}
}
