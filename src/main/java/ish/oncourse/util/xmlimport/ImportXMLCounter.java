/*
 * Tallies record elements by tag name during the first SAX pass, so the import that follows knows
 * how many records to expect. Only start tags are examined, and matching is on the qualified name
 * alone.
 */
package ish.oncourse.util.xmlimport;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

final class ImportXMLCounter extends DefaultHandler implements ContentHandler {

	protected int expectedRecordCount = 0;

	protected int expectedStudentCount = 0;

	protected int expectedRoomCount = 0;

	protected int expectedTutorCount = 0;

	protected int expectedCourseCount = 0;

	protected int expectedClassCount = 0;

	protected int expectedEnrolmentCount = 0;

	protected int expectedSiteCount = 0;

	@Override
	public final void startElement(String namespaceURI, String sName,
			String qName, Attributes attrs) {

		// The total counts seven tags: tutor, student, class, enrolment, course, room and site.
		// Session, contact, mailingList and the list wrappers are not counted. A student element
		// raises both the total and expectedStudentCount by one.
		if (ImportManager.TAG_TUTOR.equals(qName)
				|| ImportManager.TAG_STUDENT.equals(qName)
				|| ImportManager.TAG_CLASS.equals(qName)
				|| ImportManager.TAG_ENROLMENT.equals(qName)
				|| ImportManager.TAG_COURSE.equals(qName)
				|| ImportManager.TAG_ROOM.equals(qName)
				|| ImportManager.TAG_SITE.equals(qName)) {
			this.expectedRecordCount++;
		}
		if (ImportManager.TAG_STUDENT.equals(qName)) {
			this.expectedStudentCount++;
		}
		if (ImportManager.TAG_ROOM.equals(qName)) {
			this.expectedRoomCount++;
		}
		if (ImportManager.TAG_TUTOR.equals(qName)) {
			this.expectedTutorCount++;
		}
		if (ImportManager.TAG_COURSE.equals(qName)) {
			this.expectedCourseCount++;
		}
		if (ImportManager.TAG_CLASS.equals(qName)) {
			this.expectedClassCount++;
		}
		if (ImportManager.TAG_ENROLMENT.equals(qName)) {
			this.expectedEnrolmentCount++;
		}
		if (ImportManager.TAG_SITE.equals(qName)) {
			this.expectedSiteCount++;
		}
	}

	/**
	 * Element ends and text are not needed for counting, so these overrides do nothing.
	 */
	@Override
	public final void endElement(String namespaceURI, String sName, String qName) {
	}

	@Override
	public final void characters(char[] buf, int offset, int len) {
	}

}
