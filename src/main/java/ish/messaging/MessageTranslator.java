package ish.messaging;

import ish.foundation.KeyValueCodingAdditions;
import ish.oncourse.cayenne.Invoice;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Fills the tags of a message template. A tag is ${name} or ${name.key.path}: the value given under the name, or the value the key path reaches
 * from it. The templates are found by name; each name has its own tags.
 */
public final class MessageTranslator {
	private static final Logger logger = Logger.getLogger(MessageTranslator.class);

	public static final String INVOICE_TEMPLATE = "Tax invoice";
	public static final String ENROLMENT_CONFIRMATION_TEMPLATE = "Enrolment confirmation";

	/**
	 * values under these names are given to every template
	 */
	public static final String CONTACT = "contact";
	public static final String COLLEGE = "college";
	public static final String INVOICE = "invoice";
	public static final String INVOICE_NUMBER = "invoiceNumber";
	public static final String CLASSES = "classes";

	private static final Pattern TAG = Pattern.compile("\\$\\{([A-Za-z0-9_]+)((\\.[A-Za-z0-9_]+)*)\\}");

	private MessageTranslator() {
	}

	/**
	 * @return tags a template of that name may hold, by their display name
	 */
	public static Map<String, String> displayTagsForTemplate(String templateName) {
		Map<String, String> tags = new LinkedHashMap<String, String>();
		tags.put("Recipient first name", "${" + CONTACT + ".firstName}");
		tags.put("Recipient last name", "${" + CONTACT + ".lastName}");
		tags.put("College name", "${" + COLLEGE + "}");
		if (INVOICE_TEMPLATE.equals(templateName)) {
			tags.put("Invoice number", "${" + INVOICE + ".invoiceNumber}");
			tags.put("Invoice date", "${" + INVOICE + ".invoiceDate}");
			tags.put("Date due", "${" + INVOICE + ".dateDue}");
			tags.put("Invoice total", "${" + INVOICE + "." + Invoice.INVOICE_TOTAL_INC_PROPERTY + "}");
			tags.put("Amount owing", "${" + INVOICE + ".amountOwing}");
		} else if (ENROLMENT_CONFIRMATION_TEMPLATE.equals(templateName)) {
			tags.put("Invoice number", "${" + INVOICE_NUMBER + "}");
			tags.put("Classes enrolled in", "${" + CLASSES + "}");
		}
		return Collections.unmodifiableMap(tags);
	}

	/**
	 * @return the subject used when there is no template of that name
	 */
	public static String defaultSubject(String templateName) {
		if (INVOICE_TEMPLATE.equals(templateName)) {
			return "Tax invoice ${" + INVOICE + ".invoiceNumber} from ${" + COLLEGE + "}";
		}
		return "Enrolment confirmation from ${" + COLLEGE + "}";
	}

	/**
	 * @return the message used when there is no template of that name
	 */
	public static String defaultMessage(String templateName) {
		if (INVOICE_TEMPLATE.equals(templateName)) {
			return "Dear ${" + CONTACT + ".firstName},\n\nthis is your tax invoice ${" + INVOICE + ".invoiceNumber} of ${" + INVOICE
					+ ".invoiceDate} for ${" + INVOICE + "." + Invoice.INVOICE_TOTAL_INC_PROPERTY + "}, of which ${" + INVOICE + ".amountOwing} is owing.\n\n${" + COLLEGE + "}";
		}
		return "Dear ${" + CONTACT + ".firstName},\n\nyou are enrolled in:\n${" + CLASSES + "}\n\nInvoice: ${" + INVOICE_NUMBER + "}\n\n${" + COLLEGE
				+ "}";
	}

	/**
	 * Replaces every tag of the text by its value; a tag without a value becomes empty.
	 */
	public static String translate(String text, Map<String, ?> values) {
		if (text == null) {
			return null;
		}
		Matcher matcher = TAG.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = values.get(matcher.group(1));
			String path = matcher.group(2);
			if (value != null && path.length() > 0) {
				try {
					value = KeyValueCodingAdditions.Utility.getValueForKeyPath(value, path.substring(1));
				} catch (RuntimeException e) {
					logger.warn("Cannot fill tag " + matcher.group(), e);
					value = null;
				}
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(format(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static String format(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) value);
		}
		return value.toString();
	}
}
