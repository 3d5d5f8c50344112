package com.co.garridor.sdk.util;

public class HtmlUnescaper {

  /**
   * Decodes only &amp;, &lt; and &gt;; &amp; goes last, so "&amp;lt;" becomes "&lt;", not "<".
   */
  public static String unescapeHtml(String html) {
    html = replaceAllOccurrences(html, "&lt;", "<");
    html = replaceAllOccurrences(html, "&gt;", ">");
    html = replaceAllOccurrences(html, "&amp;", "&");
    return html.trim();
  }

  /**
   * Matches are found in the original string and replaced in the copy from right to left; any
   * failure returns "".
   */
  private static String replaceAllOccurrences(String source, String search, String replacement) {
    try {
      int lastIndex = source.lastIndexOf(search);
      if (lastIndex < 0) {
        return source;
      }
      StringBuffer sb = new StringBuffer(source);
      // Replacing from the end keeps earlier indices valid.
      while (lastIndex >= 0) {
        sb.replace(lastIndex, lastIndex + search.length(), replacement);
        lastIndex = source.lastIndexOf(search, lastIndex - 1);
      }
      return sb.toString();
    } catch (Exception error) {
      return "";
    }
  }
}
