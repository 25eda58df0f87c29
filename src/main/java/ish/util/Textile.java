/*
 * Converts CRLF to LF, splits the text into blocks at blank lines, and classifies each block as a
 * heading, a list or a paragraph by how it starts. Each block's text then goes through the inline
 * markup pass, which escapes HTML characters before adding its own tags.
 */
package ish.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns Textile markup into an HTML page for Swing labels: paragraphs split by blank lines,
 * "h1." to "h6." headings, "* " and "# " lists, *strong*, _emphasis_ and "text":url links.
 */
public class Textile {

	/**
	 * DOTALL lets a heading's text run over several lines of its block.
	 */
	private static final Pattern HEADING = Pattern.compile("h([1-6])\\.\\s+(.*)", Pattern.DOTALL);

	private Textile() {
	}

	public static String process(String text) {
		StringBuilder html = new StringBuilder("<html>");
		if (text != null) {
			for (String block : text.replace("\r\n", "\n").split("\n\\s*\n")) {
				block = block.trim();
				if (block.length() == 0) {
					continue;
				}
				Matcher heading = HEADING.matcher(block);
				if (heading.matches()) {
					html.append("<h").append(heading.group(1)).append('>').append(inline(heading.group(2)))
							.append("</h").append(heading.group(1)).append('>');
				} else if (block.startsWith("* ") || block.startsWith("# ")) {
					// Every line of the block becomes an item with its leading marker removed, so
					// a line without a marker still becomes an item.
					String tag = block.startsWith("*") ? "ul" : "ol";
					html.append('<').append(tag).append('>');
					for (String item : block.split("\n")) {
						html.append("<li>").append(inline(item.replaceFirst("^[*#]\\s+", ""))).append("</li>");
					}
					html.append("</").append(tag).append('>');
				} else {
					// An optional "p. " prefix is dropped, and single newlines inside a paragraph
					// become line breaks.
					html.append("<p>").append(inline(block.replaceFirst("^p\\.\\s+", "")).replace("\n", "<br>")).append("</p>");
				}
			}
		}
		return html.append("</html>").toString();
	}

	private static String inline(String text) {
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// The address must end with a character other than whitespace or common punctuation, so a
		// period right after a link stays outside it.
		s = s.replaceAll("\"([^\"]+)\":(\\S+[^\\s.,;:!?)])", "<a href=\"$2\">$1</a>");
		// A marker touching a word character or another marker on its outer side is left alone, so
		// "a*b*c" and snake_case_names stay as they are.
		s = s.replaceAll("(?<![\\w*])\\*([^*\\n]+)\\*(?![\\w*])", "<strong>$1</strong>");
		s = s.replaceAll("(?<![\\w_])_([^_\\n]+)_(?![\\w_])", "<em>$1</em>");
		return s;
	}
}
