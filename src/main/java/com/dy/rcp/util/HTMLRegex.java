package com.dy.rcp.util;

/**
 * Plain text from the HTML that posts carry.
 */
public class HTMLRegex {

	/** Drops script and style blocks and every tag, decodes the common entities and trims. Null gives "". */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		String s = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("(?s)<[^>]+>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return s.trim();
	}
}
