/*
 * Starts one server for the whole class on a new database folder, then talks to it as the desktop
 * client does. Object persistence and named queries go through a Cayenne remote channel over
 * Hessian, and the export service goes through a plain Hessian proxy. Each test opens its own
 * channel through connect, which replaces the process-wide channel held by ContextManager. The
 * channel found before the class ran is saved at startup and put back at teardown.
 */
package ish.oncourse.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import ish.export.ExportParameter;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.common.AngelServerServices;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.remote.ClientChannel;
import org.apache.cayenne.remote.hessian.HessianConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.hessian.client.HessianProxyFactory;

public class AngelServerTest {

	/**
	 * Created and started once in startServer, shared by every test, and stopped after the last
	 * one.
	 */
	private static AngelServer server;
	/**
	 * Base address for both Hessian endpoints, built from the port the server reports after it has
	 * started.
	 */
	private static String url;
	/**
	 * Put back after the class so code running later in the same JVM does not keep a channel to
	 * the stopped server.
	 */
	private static DataChannel previousChannel;

	@BeforeClass
	public static void startServer() throws Exception {
		// The nanoTime suffix gives each run its own database directory, so rows left by an
		// earlier run cannot change the seeded counts asserted below.
		File db = new File("target/test-db/server-" + System.nanoTime() + "/angel");
		// Only the parent directories are created; the last path element is passed to the server
		// as the database location.
		db.getParentFile().mkdirs();
		server = new AngelServer(0, db);
		server.start();
		url = "http://127.0.0.1:" + server.getPort();
		previousChannel = ContextManager.getChannel();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Restored before the stop, so the shared channel is never left pointing at a server that
		// is shutting down.
		ContextManager.setChannel(previousChannel);
		server.stop();
	}

	/**
	 * Opens the ROP channel as the login does and hands out a context on it.
	 */
	private static CayenneContext connect(String password) {
		// This replaces the global channel, so every context made afterwards, here or elsewhere,
		// reaches this server as admin with this password.
		ContextManager.setChannel(new ClientChannel(new HessianConnection(url + "/cayenne", "admin", password, null)));
		return ContextManager.getNewDedicatedContext();
	}

	/**
	 * Runs the server's EntityCount named query with an entity name and a raw where clause, empty
	 * for all rows, and reads the C value of the first result row as an int.
	 */
	private static int count(CayenneContext context, String table, String where) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("entityName", table);
		parameters.put("whereClause", where);
		List<?> rows = context.performQuery(new NamedQuery("EntityCount", parameters));
		return ((Number) ((Map<?, ?>) rows.get(0)).get("C")).intValue();
	}

	@Test
	public void siteWithRoomIsStoredAndReadBack() {
		CayenneContext context = connect("password");
		Site site = context.newObject(Site.class);
		site.setName("Stored site");
		Room room = context.newObject(Room.class);
		room.setName("Room 1");
		room.setSite(site);
		context.commitChanges();
		// The test never sets createdOn, so a non-null value shows the server filled it in during
		// the commit and the change came back to the client object.
		assertNotNull("the server sets createdOn", site.getCreatedOn());

		// A second connect makes a new channel and context, so the site is loaded from the server
		// by its primary key instead of being taken from the first context.
		Site read = DataObjectUtils.objectForPK(connect("password"), Site.class, DataObjectUtils.pkForObject(site));
		assertEquals("Stored site", read.getName());
		assertEquals(1, read.getRooms().size());
		assertEquals("Room 1", read.getRooms().get(0).getName());
	}

	@Test
	public void entityCountCountsTheSeededAccounts() {
		CayenneContext context = connect("password");
		assertEquals(6, count(context, "Account", ""));
		// The database value of the asset type is spliced into the where clause, so only asset
		// accounts are counted.
		assertEquals(2, count(context, "Account", "WHERE (type = " + AccountType.ASSET.getDatabaseValue() + ")"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		try {
			// Any RuntimeException from connect counts as the refusal; reaching fail means the
			// server accepted the wrong password.
			connect("wrong");
			fail("connected with a wrong password");
		} catch (RuntimeException e) {
			// refused
		}
	}

	@Test
	public void exportAppliesTheTemplate() throws Exception {
		CayenneContext context = connect("password");
		Site site = context.newObject(Site.class);
		site.setName("Exported site");
		ExportTemplate template = context.newObject(ExportTemplate.class);
		template.setName("Site names");
		template.setEntity("Site");
		// The export parameter below refers to the template by this key code.
		template.setKeyCode("test.siteNames");
		// In text mode the stylesheet writes the name of each Site under data followed by a
		// semicolon, so exporting one site named "Exported site" gives "Exported site;".
		template.setData(("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"data/Site\">"
				+ "<xsl:value-of select=\"name\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		// Both objects must be committed first, so the server can find the template by its key
		// code and the site by its id.
		context.commitChanges();

		ExportParameter parameter = new ExportParameter();
		parameter.setXslKeyCode("test.siteNames");
		parameter.setEntity("Site");
		parameter.setIds(Collections.singletonList((Long) DataObjectUtils.pkForObject(site)));
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setUser("admin");
		factory.setPassword("password");
		// The export service is a separate endpoint with its own credentials on the proxy factory,
		// apart from the Cayenne channel.
		AngelServerServices services = (AngelServerServices) factory.create(AngelServerServices.class, url + "/angel-server");
		// The result bytes are decoded as UTF-8, the same charset used for the stylesheet's bytes.
		String result = new String(services.export(parameter).getResult(), "UTF-8");
		assertEquals("Exported site;", result);
	}
}
