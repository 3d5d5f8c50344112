/*
 * Null-tolerant string helpers: an emptiness test, and tag stripping that maps null to an empty
 * string.
 */
package com.ellelia.elena.anisearch.util;

public class StringUtil {

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public static String delHtmlTag(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}
}
