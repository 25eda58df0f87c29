/*
 * Drives the desktop client's XML import through its Swing dialogs and then checks the imported
 * records in the database. The test writes XML into a folder of its own and starts the import from
 * the controller manager. It then picks that file in the chooser, reads and closes the result
 * message, and queries the linked records back. find walks a component tree, and waitForDialogWith
 * repeats that search across showing dialogs until the wanted component appears. The client must
 * already be started by login before any dialog can show.
 */
package ish.oncourse.util.xmlimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Tag;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import/Export > Import XML… with a file holding a mailing list, a student, a tutor, a site with
 * a room and a course with a class the student is enrolled in. Runs under xvfb-run.
 */
public class ImportXMLTest {

	/**
	 * Records refer to each other by id. The student's mailingListId names the mailing list, and
	 * the class names room r1, tutor t1 and, in its enrolment, student s1. That lets the checks
	 * below reach every imported record from the one enrolment.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<data>\n"
			+ " <mailingList id=\"XML news\"></mailingList>\n"
			+ " <studentList>\n"
			+ "  <student id=\"s1\"><firstName>Xena</firstName><lastName>Xmlstudent</lastName><mailingListId>XML news</mailingListId></student>\n"
			+ " </studentList>\n"
			+ " <tutorList>\n"
			+ "  <tutor id=\"t1\"><firstName>Xavier</firstName><lastName>Xmltutor</lastName></tutor>\n"
			+ " </tutorList>\n"
			+ " <siteList>\n"
			+ "  <site id=\"site1\"><name>XML Campus</name><suburb>Sydney</suburb>\n"
			+ "   <room id=\"r1\"><name>XML Room</name><seatedCapacity>20</seatedCapacity></room>\n"
			+ "  </site>\n"
			+ " </siteList>\n"
			+ " <courseList>\n"
			+ "  <course><name>XML course</name><code>XMLC</code>\n"
			+ "   <class><code>1</code><roomId>r1</roomId><tutorId>t1</tutorId><GST>true</GST>\n"
			+ "    <enrolment><studentId>s1</studentId></enrolment>\n"
			+ "   </class>\n"
			+ "  </course>\n"
			+ " </courseList>\n"
			+ "</data>\n";

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Searches depth-first, parent before children, so root itself can match; returns the first
	 * match found or null when the subtree holds none.
	 */
	private static <T extends Component> T find(Component root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for a showing dialog holding a component of the type.
	 */
	private static <T extends Component> T waitForDialogWith(final Class<T> type) throws Exception {
		// Polls every 100 ms for up to 60 seconds. Each scan runs on the event dispatch thread
		// through onEdt, and the wait ends with an AssertionError naming the type.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T found = ClientTestSupport.onEdt(() -> {
				for (Window window : Window.getWindows()) {
					// Only showing dialogs are searched, so a window that is hidden but still
					// listed by getWindows is skipped.
					if (window instanceof JDialog && window.isShowing()) {
						T component = find(window, type);
						if (component != null) {
							return component;
						}
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " shows");
	}

	@Test
	public void studentsTutorsSitesRoomsCoursesClassesEnrolmentsAndMailingListsAreImported() throws Exception {
		// The nanoTime suffix gives each run a new folder, so the import.log check cannot pass on
		// a log left by an earlier run.
		File dir = new File("target/xml-import-" + System.nanoTime()).getAbsoluteFile();
		dir.mkdirs();
		final File file = new File(dir, "import.xml");
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(XML);
		out.close();

		// invokeLater rather than onEdt, because onEdt returns the task's result and would wait
		// while the modal chooser is open.
		SwingUtilities.invokeLater(() -> ClientTestSupport.controllerManager().importXML());
		final JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		ClientTestSupport.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		final JOptionPane result = waitForDialogWith(JOptionPane.class);
		String message = ClientTestSupport.onEdt(() -> {
			// The result dialog's message is expected to be a container holding a JTextArea.
			// Disposing its window closes the modal dialog so the import call can finish.
			String text = String.valueOf(find((Container) result.getMessage(), javax.swing.JTextArea.class).getText());
			SwingUtilities.getWindowAncestor(result).dispose();
			return text;
		});
		assertEquals("The records are imported successfully.", message);
		assertTrue("the log is written beside the file", new File(dir, "import.log").isFile());

		// A new context, separate from the one the import used, so the query reads what was
		// stored.
		CayenneContext check = ClientTestSupport.newContext();
		@SuppressWarnings("unchecked")
		List<Enrolment> enrolments = check.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.matchExp(
				"courseClass.course.code", "XMLC")));
		// The course code XMLC comes from the XML, so exactly one enrolment must match.
		assertEquals(1, enrolments.size());
		Contact student = enrolments.get(0).getStudent().getContact();
		assertEquals("Xena", student.getFirstName());
		assertEquals("Xmlstudent", student.getLastName());
		// The mailing list is expected to appear as a tag on the contact; listed becomes true if
		// any tag's name matches the list id.
		boolean listed = false;
		for (Tag tag : student.getTags()) {
			listed |= "XML news".equals(tag.getName());
		}
		assertTrue("the student is on the mailing list", listed);
		CourseClass courseClass = enrolments.get(0).getCourseClass();
		assertEquals("1", courseClass.getCode());
		assertEquals("XML course", courseClass.getCourse().getName());
		Room room = courseClass.getRoom();
		assertNotNull("the class is in the imported room", room);
		assertEquals("XML Room", room.getName());
		assertEquals("XML Campus", room.getSite().getName());
		// The class names one tutor, t1, so exactly one tutor role must exist and it must point at
		// the imported tutor.
		assertEquals(1, courseClass.getTutorRoles().size());
		assertEquals("Xmltutor", courseClass.getTutorRoles().get(0).getTutor().getContact().getLastName());
	}
}
