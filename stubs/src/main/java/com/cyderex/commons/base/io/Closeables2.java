// A stand-in for the maker's commons library (com.cyderex.commons): only the members that the
// model libraries call.
package com.cyderex.commons.base.io;

import java.io.Closeable;
import java.io.IOException;

import javax.annotation.Nullable;

public final class Closeables2 {

	private Closeables2() {
	}

	/**
	 * Closes the given closeable, if any, swallowing the IOException.
	 */
	public static void closeQuietly(@Nullable Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// quietly
			}
		}
	}
}
