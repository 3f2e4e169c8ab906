/*
 * Null and zero-length strings are both empty; whitespace counts as text.
 */
package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
