/*
 * Imports records from an XML file the user picks, reading the same file twice with SAX. run()
 * asks for the file and warns when it is large. countRecords() then parses it once with an
 * ImportXMLCounter to tally record tags. importDocument() parses it again with an
 * ImportXMLHandler, which is given those tallies and a log file named import.log in the input
 * file's folder. The second parse runs inside foxtrot's Worker.post, which makes the caller wait
 * until the task ends. The results dialog is raised from that task. The tag-name constants at the
 * end are what the counter matches on.
 */
package ish.oncourse.util.xmlimport;

import foxtrot.Task;
import foxtrot.Worker;

import ish.util.SwingUtil;
import ish.view.frame.IshFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Import manager mediates the import process. It displays a dialog box, where
 * by user can select the xml file with student information. Than it sets up a
 * parser and set it up a log file. For the actual parsing it creates a worker
 * thread and than waits until it completes.
 * 
 */

public class ImportManager {

	private static final Logger logger = Logger.getLogger(ImportManager.class);

	/**
	 * Launch the import manager.
	 */
	public static void run() {
		// A null result means the user cancelled the dialog, and the method then stops without
		// doing anything.
		File importFile = SwingUtil.selectFileDialog(null, null,
				"Select the xml file to import.", "xml");
		if (importFile == null) {
			return;
		}
		logger.debug("Selected file is: " + importFile.getAbsolutePath());
		// The limit is 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int. A 600 MiB file
		// gets this notice and is still imported afterwards.
		if (importFile.length() > 500 * 1024 * 1024) {
			IshFrame
					.createGlobalModalDialog(
							"The import file is very big, the import process can take very long time, please be patient.",
							"Warning", JOptionPane.INFORMATION_MESSAGE);
		}

		ImportManager importManager = new ImportManager();

		ImportXMLCounter counter;
		// Counting must finish first because its counter is handed to the import handler. A
		// SAXException or IOException from either pass lands in the matching dialog below.
		try {
			counter = importManager.countRecords(importFile);
			importManager.importDocument(importFile, counter);
		} catch (SAXException e) {
			IshFrame.createGlobalModalDialog(
					"An error in the file prevented it from being read. "
							+ e.getMessage(), "Parsing error",
					JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			IshFrame.createGlobalModalDialog(
					"That XML file could not be read", "File not readable.",
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			// Any other failure, such as a ParserConfigurationException from setting up the
			// parser, is only logged, with no dialog for the user.
			logger.error("Could not read xml file.", e);
		}
	}

	/**
	 * Creates a parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory createParserFactory()
			throws ParserConfigurationException, SAXException {
		// Both passes use this factory, so neither one loads general or parameter entity content
		// from outside the document.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	/**
	 * Count number of particualr elements in the file that we looking for.
	 */
	private ImportXMLCounter countRecords(File importFile)
			throws IOException, ParserConfigurationException, SAXException {
		// The stream is closed in the finally block even when parsing throws.
		FileInputStream importStream = new FileInputStream(importFile);
		try {
			SAXParserFactory factory = createParserFactory();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			ImportXMLCounter counter = new ImportXMLCounter();
			xmlReader.setContentHandler(counter);
			// parse() returns only after the whole document has been read, so the counter holds
			// its final totals.
			xmlReader.parse(new InputSource(importStream));
			return counter;
		} finally {
			importStream.close();
		}
	}

	/**
	 * Actual performed import
	 */
	private void importDocument(File importFile, ImportXMLCounter counter)
			throws Exception {
		// The stream is opened outside the try so the outer finally closes it. Because Worker.post
		// waits for the task, the stream is not closed until the parse has ended.
		FileInputStream inputStream = new FileInputStream(importFile);
		try {
		// this will create Reader of XML file

		SAXParserFactory factory = createParserFactory();
		SAXParser saxParser = factory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		final ImportXMLHandler importHandler = new ImportXMLHandler();
		xmlReader.setContentHandler(importHandler);
		// A final copy is made so the anonymous Task can capture the reader.
		final XMLReader reader = xmlReader;

		/* initialise the handler */

		// Now do the import in another thread. However allow the user to wait,
		// and not allocate another task.
		final File logFile = new File(importFile.getParent(), "import.log");
		// The log sits beside the input, so /data/in.xml gets its log at /data/import.log.
		logger.debug("Logfile path: " + logFile.getAbsolutePath());

		// The handler needs the log file and the counter before parsing starts inside the task.
		importHandler.setLogFile(logFile);
		importHandler.setCounter(counter);

		Worker.post(new Task() {
			public Object run() throws IOException, SAXException {
				// readFailed is set only on an I/O failure, which suppresses the results dialog. A
				// SAX failure still shows it.
				boolean readFailed = false;
				try {
					reader.parse(new InputSource(inputStream));
				} catch (IOException e) {
					readFailed = true;
					throw e;
				} catch (SAXException e) {
					// The malformed-XML message is written to the log before the exception is
					// rethrown. The exception then passes out of Worker.post to run(), which shows
					// its parsing dialog after the results dialog.
					importHandler.writeErrorLog("The xml file is malformed: "
							+ e.getMessage());
					throw e;
				} finally {
					// The log is closed on every exit path, before getHasErrors() is read to pick
					// the message.
					importHandler.closeLogFile();

					JOptionPane optPane = null;
					String message;
					int messageType;
					// A warning that points to the log is shown when the handler recorded any
					// error. Otherwise a success notice is shown.
					if (importHandler.getHasErrors()) {
						message = "There were some errors during import, please look in "
								+ logFile.getAbsolutePath() + ".";
						messageType = JOptionPane.WARNING_MESSAGE;
					} else {
						message = "The records are imported successfully.";
						messageType = JOptionPane.INFORMATION_MESSAGE;
					}

					if (!readFailed) {
						IshFrame.createGlobalModalDialog(message, "Import results",
								messageType);
					}
				}
				// Nothing reads the task's result.
				return null;
			}
		});
		} finally {
			inputStream.close();
		}
	}

	/* constants */

	protected static final String TAG_STUDENT_LIST = "studentList";

	protected static final String TAG_COURSE_LIST = "courseList";

	protected static final String TAG_SITE_LIST = "siteList";

	protected static final String TAG_TUTOR_LIST = "tutorList";

	protected static final String TAG_STUDENT = "student";

	protected static final String TAG_SITE = "site";

	protected static final String TAG_TUTOR = "tutor";

	protected static final String TAG_COURSE = "course";

	protected static final String TAG_CLASS = "class";

	protected static final String TAG_SESSION = "session";

	protected static final String TAG_ROOM = "room";

	protected static final String TAG_ENROLMENT = "enrolment";

	protected static final String TAG_MAILINGLIST = "mailingList";

	protected static final String TAG_CONTACT = "contact";

	/*
	 * The keys for the custom field tags. These define the import map from the
	 * tag names in the xml file to the custom field names, and the tags that
	 * are ignored.
	 */
	protected static final Map<String, String> COURSE_CUSTOM_TAGS = new HashMap<String, String>();

	protected static final List<String> COURSE_IGNORED_TAGS = new ArrayList<String>();

	protected static final Map<String, String> COURSE_CLASS_CUSTOM_TAGS = new HashMap<String, String>();

	protected static final List<String> COURSE_CLASS_IGNORED_TAGS = new ArrayList<String>();

	protected static final Map<String, String> STUDENT_CUSTOM_TAGS = new HashMap<String, String>();

	protected static final List<String> STUDENT_IGNORED_TAGS = new ArrayList<String>();

	protected static final Map<String, String> CONTACT_CUSTOM_TAGS = new HashMap<String, String>();

	protected static final List<String> CONTACT_IGNORED_TAGS = new ArrayList<String>();

	static {
		// Each map entry pairs a tag name from the XML with a field name, and each list names tags
		// to skip. For example, a student's atSchoolFlag maps to isStillAtSchool, and its
		// modifiedOn is ignored.
		COURSE_CUSTOM_TAGS.put("isWebVisible", "isShownOnWeb");
		COURSE_IGNORED_TAGS.add("tag");

		COURSE_CLASS_CUSTOM_TAGS.put("isWebVisible", "isShownOnWeb");
		COURSE_CLASS_CUSTOM_TAGS.put("message", "notes");
		COURSE_CLASS_CUSTOM_TAGS.put("feeExGst", "feeExGst");
		COURSE_CLASS_IGNORED_TAGS.add("tag");
		COURSE_CLASS_IGNORED_TAGS.add("price");
		COURSE_CLASS_IGNORED_TAGS.add("amount");
		COURSE_CLASS_IGNORED_TAGS.add("taxAmount");
		COURSE_CLASS_IGNORED_TAGS.add("taxName");
		COURSE_CLASS_IGNORED_TAGS.add("discountAmount");
		COURSE_CLASS_IGNORED_TAGS.add("discount");

		STUDENT_CUSTOM_TAGS.put("atSchoolFlag", "isStillAtSchool");
		STUDENT_IGNORED_TAGS.add("modifiedOn");
		STUDENT_IGNORED_TAGS.add("createdOn");
		STUDENT_IGNORED_TAGS.add("source");
		STUDENT_IGNORED_TAGS.add("status");

		CONTACT_CUSTOM_TAGS.put("male", "isMale");
		CONTACT_CUSTOM_TAGS.put("company", "isCompany");
		CONTACT_IGNORED_TAGS.add("invoice");
		CONTACT_IGNORED_TAGS.add("paymentIn");

	}
}
