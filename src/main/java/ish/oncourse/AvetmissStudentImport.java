package ish.oncourse;

import ish.oncourse.cayenne.AvetmissStudentEnglishProficiency;
import ish.oncourse.cayenne.AvetmissStudentIndigenousStatus;
import ish.oncourse.cayenne.AvetmissStudentLabourStatus;
import ish.oncourse.cayenne.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.Student;
import ish.util.EnumUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Creates students from an AVETMISS client file (NAT00080.txt) and client postal details file
 * (NAT00085.txt) found in one folder. The files are fixed width; records of the two files are
 * joined on the client identifier, which becomes the student number where it is a free number.
 */
public class AvetmissStudentImport {
	private static final Logger logger = Logger.getLogger(AvetmissStudentImport.class);

	public static final String CLIENT_FILE = "NAT00080.txt";
	public static final String POSTAL_FILE = "NAT00085.txt";

	/** NAT00080: client id, name for encryption, school level, year completed, sex, birth date, postcode, indigenous status, language, labour force status, country, disability flag, prior education flag, at school flag, English proficiency, suburb. */
	private static final int[] CLIENT_WIDTHS = { 10, 60, 2, 4, 1, 8, 4, 1, 4, 2, 4, 1, 1, 1, 1, 50 };

	/** NAT00085 with street address details: client id, title, first name, family name, building, flat/unit, street number, street name, postal box, suburb, postcode, state, phones home/work/mobile, email. */
	private static final int[] POSTAL_WIDTHS = { 10, 4, 40, 40, 50, 30, 15, 70, 22, 50, 4, 2, 20, 20, 20, 80 };

	/** NAT00085 with two address lines: client id, title, first name, family name, address lines 1 and 2, suburb, postcode, state, phones home/work/mobile, email. */
	private static final int[] POSTAL_LINES_WIDTHS = { 10, 4, 40, 40, 50, 50, 50, 4, 2, 20, 20, 20, 80 };

	private static final String[] STATES = { null, "NSW", "VIC", "QLD", "SA", "WA", "TAS", "NT", "ACT", "OTH" };

	private final CayenneContext context;
	private final StringBuilder log = new StringBuilder();
	private int imported;
	private int failed;

	public AvetmissStudentImport(CayenneContext context) {
		this.context = context;
	}

	/**
	 * Reads both files of the folder (either may be missing) and commits one student at a time.
	 * 
	 * @return the number of students created
	 */
	public int importFolder(File folder) throws IOException {
		Map<String, String[]> clients = read(new File(folder, CLIENT_FILE), false);
		Map<String, String[]> postal = read(new File(folder, POSTAL_FILE), true);
		if (clients.isEmpty() && postal.isEmpty()) {
			throw new IOException("Neither " + CLIENT_FILE + " nor " + POSTAL_FILE + " holds any client in " + folder.getAbsolutePath());
		}

		Map<String, String> ids = new LinkedHashMap<String, String>();
		for (String id : clients.keySet()) {
			ids.put(id, id);
		}
		for (String id : postal.keySet()) {
			ids.put(id, id);
		}

		for (String id : ids.keySet()) {
			try {
				createStudent(id, clients.get(id), postal.get(id));
				context.commitChanges();
				imported++;
			} catch (Exception e) {
				context.rollbackChangesLocally();
				failed++;
				log.append("Client ").append(id).append(" not imported: ").append(e.getMessage()).append("\n");
				logger.info("AVETMISS client " + id + " not imported", e);
			}
		}
		return imported;
	}

	public int getImported() {
		return imported;
	}

	public int getFailed() {
		return failed;
	}

	public String getLog() {
		return log.toString();
	}

	private Map<String, String[]> read(File file, boolean postal) throws IOException {
		Map<String, String[]> records = new LinkedHashMap<String, String[]>();
		if (!file.isFile()) {
			return records;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				int[] widths = CLIENT_WIDTHS;
				if (postal) {
					// a line longer than the two-line layout uses the street address layout
					widths = line.length() > sum(POSTAL_LINES_WIDTHS) ? POSTAL_WIDTHS : POSTAL_LINES_WIDTHS;
				}
				String[] fields = split(line, widths);
				if (fields[0] != null) {
					records.put(fields[0], postal && widths == POSTAL_LINES_WIDTHS ? toStreetLayout(fields) : fields);
				}
			}
		} finally {
			reader.close();
		}
		return records;
	}

	private static int sum(int[] widths) {
		int total = 0;
		for (int w : widths) {
			total += w;
		}
		return total;
	}

	/**
	 * Cuts a line into trimmed fields; blank fields and fields of '@' (not stated) are null.
	 */
	static String[] split(String line, int[] widths) {
		String[] fields = new String[widths.length];
		int start = 0;
		for (int i = 0; i < widths.length; i++) {
			int end = Math.min(start + widths[i], line.length());
			String value = start < end ? line.substring(start, end).trim() : "";
			fields[i] = value.length() == 0 || value.replace("@", "").length() == 0 ? null : value;
			start = end;
		}
		return fields;
	}

	/**
	 * Puts the two address lines where the street layout has street number and name.
	 */
	private static String[] toStreetLayout(String[] lines) {
		return new String[] { lines[0], lines[1], lines[2], lines[3], null, null, lines[4], lines[5], null, lines[6], lines[7], lines[8], lines[9],
				lines[10], lines[11], lines[12] };
	}

	private void createStudent(String id, String[] client, String[] postal) throws ParseException {
		Contact contact = ((org.apache.cayenne.CayenneContext) context).newObject(Contact.class);
		contact.setIsStudent(true);
		Student student = contact.getStudent();

		if (postal != null) {
			contact.setFirstName(postal[2]);
			contact.setLastName(postal[3]);
			contact.setStreet(join(postal[4], postal[5], postal[6], postal[7], postal[8]));
			contact.setSuburb(postal[9]);
			contact.setPostcode(postal[10]);
			contact.setState(state(postal[11]));
			contact.setHomePhone(postal[12]);
			contact.setWorkPhone(postal[13]);
			contact.setMobilePhone(postal[14]);
			contact.setEmail(postal[15]);
		}

		if (client != null) {
			if (contact.getLastName() == null && client[1] != null) {
				// the name for encryption is "Family, Given"
				String[] names = client[1].split(",", 2);
				contact.setLastName(names[0].trim());
				if (names.length > 1 && names[1].trim().length() > 0) {
					contact.setFirstName(names[1].trim());
				}
			}
			if (client[2] != null) {
				student.setHighestSchoolLevel(avetmissEnum(AvetmissStudentSchoolLevel.class, client[2]));
			}
			if (client[3] != null) {
				student.setYearSchoolCompleted(Integer.valueOf(client[3]));
			}
			if (client[4] != null) {
				contact.setIsMale("M".equalsIgnoreCase(client[4]) ? Boolean.TRUE : "F".equalsIgnoreCase(client[4]) ? Boolean.FALSE : null);
			}
			if (client[5] != null) {
				SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
				format.setLenient(false);
				contact.setBirthDate(format.parse(client[5]));
			}
			if (contact.getPostcode() == null) {
				contact.setPostcode(client[6]);
			}
			if (client[7] != null) {
				student.setIndigenousStatus(avetmissEnum(AvetmissStudentIndigenousStatus.class, client[7]));
			}
			if (client[8] != null) {
				List<?> languages = context.performQuery(new SelectQuery(Language.class, ExpressionFactory.matchExp("absCode", client[8])));
				if (!languages.isEmpty()) {
					student.setLanguage((Language) languages.get(0));
				}
			}
			if (client[9] != null) {
				student.setLabourForceStatus(avetmissEnum(AvetmissStudentLabourStatus.class, client[9]));
			}
			if (client[10] != null) {
				List<?> countries = context.performQuery(new SelectQuery(Country.class, ExpressionFactory.matchExp("saccCode", Integer.valueOf(client[10]))));
				if (!countries.isEmpty()) {
					student.setCountryOfBirth((Country) countries.get(0));
				}
			}
			if (client[13] != null) {
				student.setIsStillAtSchool("Y".equalsIgnoreCase(client[13]));
			}
			if (client[14] != null) {
				student.setEnglishProficiency(avetmissEnum(AvetmissStudentEnglishProficiency.class, client[14]));
			}
			if (contact.getSuburb() == null) {
				contact.setSuburb(client[15]);
			}
		}

		if (id.matches("\\d{1,18}")) {
			Long number = Long.valueOf(id);
			if (context.performQuery(new SelectQuery(Student.class, ExpressionFactory.matchExp("studentNumber", number))).isEmpty()) {
				student.setStudentNumber(number);
			}
		}
	}

	private <E extends Enum<E>> E avetmissEnum(Class<E> type, String code) {
		try {
			return EnumUtil.enumForAvetmissValue(type, code);
		} catch (IllegalArgumentException e) {
			log.append("Unknown ").append(type.getSimpleName()).append(" code '").append(code).append("' ignored\n");
			return null;
		}
	}

	private static String state(String code) {
		if (code == null) {
			return null;
		}
		try {
			int i = Integer.parseInt(code);
			return i > 0 && i < STATES.length ? STATES[i] : null;
		} catch (NumberFormatException e) {
			return code;
		}
	}

	private static String join(String... parts) {
		StringBuilder b = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				if (b.length() > 0) {
					b.append(' ');
				}
				b.append(part);
			}
		}
		return b.length() == 0 ? null : b.toString();
	}
}
