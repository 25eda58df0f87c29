package ish.oncourse.util.export;

import ish.oncourse.common.ExportJurisdiction;
import ish.persistence.CommonPreferenceController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the AVETMISS and AQTF export files. The file is opened when the export is built; export()
 * writes its fixed-width, space padded, CRLF-ended rows into out and closes it.
 */
public abstract class AvetmissExport {
	private static final Logger logger = Logger.getLogger(AvetmissExport.class);

	/**
	 * AVETMISS training organisation type identifiers by type name, the choices of avetmiss.type
	 */
	public static final Map<String, String> TrainingOrg_Types;

	static {
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put("School - Government", "11");
		types.put("School - Catholic", "21");
		types.put("School - Independent", "25");
		types.put("Technical and Further Education institute", "31");
		types.put("University - Government", "41");
		types.put("University - Non-Government Catholic", "51");
		types.put("University - Non-Government Independent", "53");
		types.put("Enterprise - Government", "61");
		types.put("Enterprise - Non-Government", "71");
		types.put("Community based adult education provider", "81");
		types.put("Privately operated registered training organisation", "91");
		types.put("Professional association", "93");
		types.put("Industry association", "95");
		types.put("Equipment and/or product manufacturer or supplier", "97");
		types.put("Other training provider", "99");
		TrainingOrg_Types = Collections.unmodifiableMap(types);
	}

	private static final String CHARSET = "ISO-8859-1";

	protected BufferedOutputStream out;
	protected ExportJurisdiction jurisdiction;
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy");

	public AvetmissExport(String path, ExportJurisdiction jurisdiction, String fileName) throws FileNotFoundException {
		this.jurisdiction = jurisdiction;
		this.out = new BufferedOutputStream(new FileOutputStream(new File(path, fileName)));
	}

	/**
	 * Writes the file.
	 * 
	 * @return false if the file could not be written
	 */
	public boolean runExport() {
		try {
			export();
			return true;
		} catch (IOException e) {
			logger.error("AVETMISS export failed.", e);
			return false;
		}
	}

	protected abstract void export() throws FileNotFoundException, IOException;

	/**
	 * @return length spaces
	 */
	protected byte[] padField(int length) {
		return padField(length, (String) null);
	}

	/**
	 * @return the value left justified and padded with spaces to length, cut to length if longer; a
	 *         null value gives spaces
	 */
	protected byte[] padField(int length, String value) {
		StringBuilder field = new StringBuilder(length);
		if (value != null) {
			// line breaks would break the record
			field.append(value.replace('\r', ' ').replace('\n', ' '));
		}
		if (field.length() > length) {
			field.setLength(length);
		}
		while (field.length() < length) {
			field.append(' ');
		}
		return bytes(field.toString());
	}

	/**
	 * @return the number right justified and padded with zeros to length
	 */
	protected byte[] padField(int length, int value) {
		return padField(length, String.format("%0" + length + "d", value));
	}

	/**
	 * @return the value in upper case, padded as padField does
	 */
	protected byte[] upperPadField(int length, String value) {
		return padField(length, value == null ? null : value.toUpperCase());
	}

	/**
	 * @return the AVETMISS state identifier of a state name or abbreviation, or null if it is none
	 */
	protected static String stateIdentifier(String state) {
		if (state == null) {
			return null;
		}
		for (Map.Entry<String, String> entry : CommonPreferenceController.AddressStates.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(state.trim()) || entry.getValue().equals(state.trim())) {
				return entry.getValue();
			}
		}
		return null;
	}

	private static byte[] bytes(String s) {
		try {
			// one byte a character, so the widths hold
			return s.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
