// Stands in for the program's server, which can't be had: a small angel server over Cayenne ROP, Hessian, Jetty and H2.
package ish.oncourse.server;

import ish.oncourse.common.AngelServerServices;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.sql.DataSource;

import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.access.DataNode;
import org.apache.cayenne.access.DbGenerator;
import org.apache.cayenne.conf.Configuration;
import org.apache.cayenne.conf.DataSourceFactory;
import org.apache.cayenne.conf.DefaultConfiguration;
import org.apache.cayenne.conn.PoolManager;
import org.apache.cayenne.map.DataMap;
import org.apache.cayenne.map.LifecycleEvent;
import org.apache.cayenne.reflect.LifecycleCallbackRegistry;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.caucho.hessian.server.HessianServlet;

/**
 * The angel server: Cayenne's remote object persistence at /cayenne and the AngelServerServices at
 * /angel-server, in one servlet context on 127.0.0.1, over an H2 database in a file. The schema is
 * created and seeded on the first start.
 */
public class AngelServer {

	private static final Logger logger = Logger.getLogger(AngelServer.class);

	private final int port;
	private final File dbFile;
	private Server jetty;
	private Configuration configuration;
	private PoolManager dataSource;

	public AngelServer(int port, File dbFile) {
		this.port = port;
		this.dbFile = dbFile;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(System.getProperty("angel.port", "8181"));
		File db = new File(System.getProperty("angel.db", "data/angel"));
		new AngelServer(port, db).start();
	}

	public void start() throws Exception {
		String url = "jdbc:h2:" + dbFile.getAbsolutePath() + ";MODE=LEGACY;NON_KEYWORDS=KEY,VALUE";
		dataSource = new PoolManager("org.h2.Driver", url, 1, 10, "sa", "");
		DefaultConfiguration conf = new DefaultConfiguration(Configuration.DEFAULT_DOMAIN_FILE);
		conf.setDataSourceFactory(new DataSourceFactory() {
			public void initializeWithParentConfiguration(Configuration parent) {
			}

			public DataSource getDataSource(String location) {
				return dataSource;
			}
		});
		conf.initialize();
		conf.didInitialize();
		configuration = conf;
		DataDomain domain = conf.getDomain();
		DataNode node = domain.getDataNodes().iterator().next();
		node.getAdapter().getExtendedTypes().registerType(new MoneyType());

		LifecycleCallbackRegistry callbacks = domain.getEntityResolver().getCallbackRegistry();
		ServerLifecycleListener listener = new ServerLifecycleListener(domain);
		callbacks.addDefaultListener(LifecycleEvent.PRE_PERSIST, listener, "prePersist");
		callbacks.addDefaultListener(LifecycleEvent.PRE_UPDATE, listener, "preUpdate");

		if (!schemaExists()) {
			logger.info("creating the database " + dbFile);
			for (DataMap map : node.getDataMaps()) {
				DbGenerator generator = new DbGenerator(node.getAdapter(), map);
				generator.setShouldCreateFKConstraints(false);
				generator.runGenerator(dataSource);
			}
			new Seed(domain.createDataContext()).run();
		}

		jetty = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.addFilter(new FilterHolder(new LoginFilter(domain)), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new RopServlet(conf)), "/cayenne");
		HessianServlet services = new HessianServlet();
		services.setHomeAPI(AngelServerServices.class);
		services.setHome(new ServerServices(domain));
		context.addServlet(new ServletHolder(services), "/angel-server");
		jetty.setHandler(context);
		try {
			jetty.start();
		} catch (Exception e) {
			stop();
			throw e;
		}
		logger.info("angel server listening on 127.0.0.1:" + getPort() + ", database " + dbFile);
	}

	private boolean schemaExists() throws Exception {
		Connection connection = dataSource.getConnection();
		try {
			ResultSet tables = connection.getMetaData().getTables(null, null, "AUTO_PK_SUPPORT", null);
			return tables.next();
		} finally {
			connection.close();
		}
	}

	public int getPort() {
		return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		if (jetty != null) {
			jetty.stop();
		}
		if (configuration != null) {
			configuration.shutdown();
		}
		if (dataSource != null) {
			dataSource.dispose();
		}
	}
}
