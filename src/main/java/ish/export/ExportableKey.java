package ish.export;

import ish.foundation.KeyValueCodingAdditions;
import ish.util.RuntimeUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Describes a single property of an exportable bean: the XML tag name, the key path used to read the value and the formatter applied to it.
 */
public class ExportableKey {
	/**
	 * Writes Boolean values as they are, and any other value as "true" when it equals "true" or "yes" (ignoring case), else "false".
	 * 
	 */
	private static class BooleanFormat extends Format {
		/**
		 * Parsing is not supported; these formats are only used for output.
		 */
		private static final long serialVersionUID = -6288238782974083697L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			if (obj != null) {
				if (obj instanceof Boolean) {
					toAppendTo.append(obj);
				} else {
					// Any text other than "true" or "yes" in any case, such as "1" or "on", is
					// written as "false".
					String value = obj.toString();
					if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value))
						toAppendTo.append("true");
					else
						toAppendTo.append("false");
				}
			}

			return toAppendTo;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	}

	/**
	 * specializes in exporting when converting an exportable into XML
	 * 
	 */
	private static class ComplexExportableKey extends ExportableKey {
		/**
		 * optional source of data
		 */
		private IExportable exportable;

		/**
		 * 
		 * @param key
		 *            export tag key of the property tag
		 * @param exportable
		 *            bean from which child xml elements should be taken
		 */
		public ComplexExportableKey(String key, IExportable exportable) {
			super(key);
			this.exportable = exportable;
		}

		@Override
		boolean appendIndentBeforeEndTag() {
			return true;
		}

		@Override
		boolean appendNewLineAfterStartTag() {
			return true;
		}

		/**
		 * Appends the keys of the nested exportable one level deeper and, for relations, lets the callback append the children.
		 */
		@Override
		void appendPropertyValue(XMLIndent xmlIndent, IExportable value) {
			// The passed value is not read. Output comes only from the exportable given at
			// construction. A key without one appends nothing, so appendXML writes no tags for it.
			if (hasExportable()) {
				// Nested keys render one level deeper. The change affects only this XMLIndent,
				// which holds its own copy of the level, and is undone below.
				xmlIndent.incrementLevel();
				List<ExportableKey> keys = getExportable().getExportableKeys();

				if (keys != null) {
					// appender keys
					for (ExportableKey exportableKey : keys) {
						exportableKey.appendXML(xmlIndent.callback, xmlIndent, getExportable());
					}
					// relations also get their children appended
					if (getExportable() instanceof IExportableRelations) {
						IExportableRelations exportableRelations = (IExportableRelations) getExportable();
						logger.debug("complex recursing.." + exportableRelations);

						// temporarily allow one level of recursion when the threshold is exhausted
						boolean decrement = xmlIndent.recursiveThreshold() == 0;
						if (decrement) {
							xmlIndent.incrementThreshold();
						}
						xmlIndent.callback.appendChildren(xmlIndent, exportableRelations);

						if (decrement) {
							xmlIndent.decrementThreshold();
						}
					}
				}
				xmlIndent.decrementLevel();
			}
		}

		private IExportable getExportable() {
			return exportable;
		}

		private boolean hasExportable() {
			return exportable != null;
		}

		private boolean hasExportableKeys() {
			return hasExportable() && getExportable().getExportableKeys() != null && getExportable().getExportableKeys().size() > 0;
		}

	}

	/**
	 * Ensure that strings are CDATA escaped, this includes an null entities and ensuring that entities with nothing but whitespace are not included.
	 * 
	 */
	private static class DescriptionFormat extends Format {
		private static final long serialVersionUID = 8118372375650933864L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			// Null and whitespace-only values append nothing, so appendXML leaves the whole
			// element out. For example "  " gives no tag, and "a b" gives <![CDATA[a b]]>.
			if (obj != null && StringUtils.isNotBlank(obj.toString())) {
				toAppendTo.append("<![CDATA[");
				toAppendTo.append(obj.toString().replace("]]>", "]]]]><![CDATA[>"));
				toAppendTo.append("]]>");
			}

			return toAppendTo;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	}

	/**
	 * appends string or escapes entities using apache's string escape utils
	 * 
	 */
	private static class StringFormat extends Format {
		private static final long serialVersionUID = -8839570378122847543L;

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			if (obj != null) {
				// Markup characters become entities, for example a<b&c is written as a&lt;b&amp;c.
				toAppendTo.append(StringEscapeUtils.escapeXml(obj.toString()));
			}

			return toAppendTo;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}

	}

	/**
	 * xml cursor that also carries the recursion callback
	 * 
	 * 
	 */
	class XMLIndent extends XmlExportCursor {
		/**
		 * Takes level, width and threshold from the given cursor but keeps its own copies, so
		 * changing them here leaves that cursor as it was. The appendable is shared.
		 */
		public XMLIndent(IExportRecursing callback, XmlExportCursor clone) {
			this(callback, clone, clone.recursiveThreshold());
		}

		public XMLIndent(IExportRecursing callback, XmlExportCursor clone, int recursiveThreshold) {
			super(clone.appendable(), clone.indentLevel(), clone.indentWidth(), recursiveThreshold);
			this.callback = callback;
		}

		public IExportRecursing callback() {
			return callback;
		}

		/**
		 * callback facility
		 */
		private IExportRecursing callback;
	}

	/**
	 * logging facility for any messages with default logger name of this class
	 */
	private final static Logger logger = Logger.getLogger(ExportableKey.class);

	public static ExportableKey newBooleanKey(String key) {
		return newBooleanKey(key, key);
	}

	public static ExportableKey newBooleanKey(String key, String keyPath) {
		return new ExportableKey(key, keyPath, new BooleanFormat());
	}

	public static ExportableKey newComplexKey(String key, IExportable value) {
		return new ComplexExportableKey(key, value);
	}

	public static ExportableKey newDateKey(String key) {
		return newDateKey(key, key);
	}

	public static ExportableKey newDateKey(String key, String keyPath) {
		// Each key gets its own SimpleDateFormat, which is not thread-safe, so one key must not
		// format from several threads at once.
		return new ExportableKey(key, keyPath, new SimpleDateFormat("yyyy-MM-dd"));
	}

	public static ExportableKey newDateTimeKey(String key) {
		return newDateTimeKey(key, key);
	}

	public static ExportableKey newDateTimeKey(String key, String keyPath) {
		return new ExportableKey(key, keyPath, new XSDDateTimeFormat());
	}

	public static ExportableKey newDecimalKey(String key, int precision, int scale) {
		return newDecimalKey(key, key, precision, scale);
	}

	public static ExportableKey newDecimalKey(String key, String keyPath, int precision, int scale) {
		// Locale.US fixes '.' as the decimal separator whatever the default locale is.
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		// no grouping separators in amounts
		format.setGroupingUsed(false);
		// fixed number of fraction digits
		format.setMinimumFractionDigits(scale);
		format.setMaximumFractionDigits(scale);
		// pad the integer part to precision minus scale digits
		format.setMinimumIntegerDigits(precision - scale);
		return new ExportableKey(key, keyPath, format);
	}

	public static ExportableKey newDescriptionKey(String key) {
		return newDescriptionKey(key, key);
	}

	/**
	 * wrapper for exporting a string as a CDATA when it is non blank
	 */
	public static ExportableKey newDescriptionKey(String key, String keyPath) {
		return new ExportableKey(key, keyPath, new DescriptionFormat());
	}

	public static ExportableKey newStringKey(String key) {
		return new ExportableKey(key);
	}

	public static ExportableKey newStringKey(String key, String keyPath) {
		return new ExportableKey(key, keyPath);
	}

	/**
	 * tag name of the property upon export
	 */
	private final String key;
	/**
	 * KVC key path value that is fetched from the source bean at time of export
	 */
	private final String keyPath;
	/**
	 * formatter for the value associated with this key
	 */
	private final Format formatter;

	ExportableKey(String key) {
		this(key, key);
	}

	ExportableKey(String key, String keyPath) {
		// Keys without an explicit formatter write their value as escaped XML text.
		this(key, keyPath, new StringFormat());
	}

	ExportableKey(String key, String keyPath, Format formatter) {
		this.key = key;
		this.keyPath = keyPath;
		this.formatter = formatter;
	}

	/**
	 * These flags shape appendPropertyTagStart and appendPropertyTagEnd. By default a key is
	 * written as one indented line, <key>value</key>, followed by a line break.
	 */
	boolean appendEndTag() {
		return true;
	}

	boolean appendIndentBeforeEndTag() {
		return false;
	}

	boolean appendIndentBeforeStartTag() {
		return true;
	}

	boolean appendNewLineAfterEndTag() {
		return true;
	}

	boolean appendNewLineAfterStartTag() {
		return false;
	}

	boolean appendNewLineBeforeEndTag() {
		return false;
	}

	boolean appendNewLineBeforeStartTag() {
		return false;
	}

	void appendPropertyTagEnd(XMLIndent xmlIndent, IExportable value) {
		// A null source writes no tag.
		if (appendEndTag() && value != null) {
			if (appendNewLineBeforeEndTag()) {
				xmlIndent.append(RuntimeUtil.LINE_SEPARATOR);
			}
			if (appendIndentBeforeEndTag()) {
				xmlIndent.appendIndent();
			}
			xmlIndent.append('<').append('/');
			xmlIndent.append(getKey());
			xmlIndent.append('>');
			if (appendNewLineAfterEndTag()) {
				xmlIndent.append(RuntimeUtil.LINE_SEPARATOR);
			}
		}
	}

	void appendPropertyTagStart(XMLIndent xmlIndent, IExportable value) {
		if (appendStartTag() && value != null) {
			if (appendNewLineBeforeStartTag()) {
				xmlIndent.append(RuntimeUtil.LINE_SEPARATOR);
			}
			if (appendIndentBeforeStartTag()) {
				xmlIndent.appendIndent();
			}
			xmlIndent.append('<');
			xmlIndent.append(getKey());
			xmlIndent.append('>');
			if (appendNewLineAfterStartTag()) {
				xmlIndent.append(RuntimeUtil.LINE_SEPARATOR);
			}
		}
	}

	void appendPropertyValue(XMLIndent xmlIndent, IExportable value) {
		if (value != null) {
			xmlIndent.append(formattedValueIn(value));
		}
	}

	boolean appendStartTag() {
		return true;
	}

	public void appendXML(IExportRecursing callback, XmlExportCursor parentIndent, IExportable source) {
		if (parentIndent != null && source != null) {
			StringBuilder proposedValues = new StringBuilder();

			// render the value first so that blank values produce no tags at all
			XmlExportCursor valueIndent = new XmlExportCursor(proposedValues, parentIndent);

			// The scratch cursor copies the parent's level and threshold, so nested output is
			// indented as if it were written in place. The finished text is then copied between
			// the tags.
			appendPropertyValue(new XMLIndent(callback, valueIndent), source);
			// Whitespace-only output counts as blank, so no tags are written for it either.
			if (StringUtils.isNotBlank(proposedValues.toString())) {
				XMLIndent xmlIndent = new XMLIndent(callback, parentIndent);
				appendPropertyTagStart(xmlIndent, source);
				xmlIndent.append(proposedValues);
				appendPropertyTagEnd(xmlIndent, source);
			}
		}
	}

	String formattedValueIn(Object value) {
		value = valueIn(value);
		// A null from the key path becomes "", which appendXML treats as blank.
		return value == null ? "" : getFormatter().format(value);
	}

	public Format getFormatter() {
		return formatter;
	}

	public String getKey() {
		return key;
	}

	public String getKeyPath() {
		return keyPath;
	}

	Object valueIn(Object source) {
		return KeyValueCodingAdditions.Utility.getValueForKeyPath(source, getKeyPath());
	}
}
