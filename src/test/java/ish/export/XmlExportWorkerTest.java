package ish.export;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Writes a small record graph through the export worker and checks the nesting, escaping and id references of the XML.
 */
public class XmlExportWorkerTest {

	/**
	 * A record with a name, a parent and related records.
	 */
	public static class Record implements IExportableRecord {
		private final String element;
		private final long id;
		private final String name;
		private final Record parent;
		private final List<Record> related = new ArrayList<Record>();

		Record(String element, long id, String name, Record parent) {
			this.element = element;
			this.id = id;
			this.name = name;
			this.parent = parent;
		}

		public String getName() {
			return name;
		}

		public List<ExportableKey> getExportableKeys() {
			return Arrays.asList(ExportableKey.newStringKey("name"));
		}

		public List<ExportableRelationKey> getExportableRelationKeys() {
			return Arrays.asList(ExportableRelationKey.newToManyRelationKey(related));
		}

		public String getExportableElementName() {
			return element;
		}

		public IExportableRecord getExportableParent() {
			return parent;
		}

		public List<? extends IExportableRecord> getExportableCategories() {
			return null;
		}

		public Map<String, ?> getPrimaryKeyMap() {
			return Collections.singletonMap("id", id);
		}

		public boolean isExportableIDAttributeRequired() {
			return true;
		}

		public boolean isExportableReferencable() {
			return true;
		}
	}

	@Test
	public void nestsChildrenAndWritesOtherRecordsAsReferencesFirst() {
		Record college = new Record("College", 1, "Smith & Co", null);
		college.related.add(new Record("Course", 10, "Art", college));
		Record tutor = new Record("Tutor", 5, "Jo <Tutor>", null);
		college.related.add(tutor);

		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		new XmlExportWorker(Arrays.asList(college), writer).run();
		writer.flush();

		assertEquals("  <College id=\"1\">\n"
				+ "    <name>Smith &amp; Co</name>\n"
				+ "    <Course id=\"10\">\n"
				+ "      <name>Art</name>\n"
				+ "    </Course>\n"
				+ "    <Tutor id=\"5\"/>\n"
				+ "  </College>\n"
				+ "  <Tutor id=\"5\">\n"
				+ "    <name>Jo &lt;Tutor&gt;</name>\n"
				+ "  </Tutor>\n", out.toString().replace("\r\n", "\n"));
	}
}
