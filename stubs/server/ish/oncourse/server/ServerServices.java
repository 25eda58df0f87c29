// Stands in for the program's server, which can't be had: the AngelServerServices served at /angel-server.
package ish.oncourse.server;

import ish.export.ExportParameter;
import ish.export.XmlExportWorker;
import ish.math.Money;
import ish.oncourse.common.AngelServerServices;
import ish.oncourse.common.ExportResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.cayenne.CayenneRuntimeException;
import org.apache.cayenne.DataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * ping keeps a session alive; export fetches the records of the parameter (by ids, by qualifier or
 * all), writes them as XML with XmlExportWorker and applies the XSL held by the export template of
 * the key code; createJournalEntry posts a journal entry (see TransactionPoster).
 */
public class ServerServices implements AngelServerServices {

	private static final Logger logger = Logger.getLogger(ServerServices.class);

	private final DataDomain domain;

	public ServerServices(DataDomain domain) {
		this.domain = domain;
	}

	public String ping(String sessionId) {
		logger.debug("ping " + sessionId);
		return sessionId;
	}

	public ExportResult export(ExportParameter parameter) {
		DataContext context = domain.createDataContext();
		List<?> templates = context.performQuery(new SelectQuery("ExportTemplate",
				ExpressionFactory.matchExp("keyCode", parameter.getXslKeyCode())));
		if (templates.isEmpty()) {
			throw new CayenneRuntimeException("No export template with key code " + parameter.getXslKeyCode());
		}
		byte[] xsl = (byte[]) ((DataObject) templates.get(0)).readProperty("data");

		SelectQuery query = new SelectQuery(parameter.getEntity());
		if (parameter.getIds() != null) {
			query.setQualifier(ExpressionFactory.inDbExp("id", parameter.getIds()));
		} else if (parameter.getExpression() != null) {
			query.setQualifier(parameter.getExpression());
		}
		List<ExportRecord> records = new ArrayList<ExportRecord>();
		for (Object o : context.performQuery(query)) {
			DataObject object = (DataObject) o;
			records.add(new ExportRecord(object, domain.getEntityResolver().getObjEntity(object.getObjectId().getEntityName())));
		}

		StringWriter xml = new StringWriter();
		PrintWriter writer = new PrintWriter(xml);
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<data>");
		new XmlExportWorker(records, writer).run();
		writer.println("</data>");
		writer.flush();
		logger.debug("exporting " + records.size() + " " + parameter.getEntity() + " records");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xsl)))
					.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(out));
		} catch (TransformerException e) {
			throw new CayenneRuntimeException("Export with " + parameter.getXslKeyCode() + " failed", e);
		}
		return new ExportResult(out.toByteArray());
	}

	public void createJournalEntry(Long fromAccountId, Long toAccountId, Money amount) {
		new TransactionPoster(domain).postJournalEntry(fromAccountId, toAccountId, amount);
	}
}
