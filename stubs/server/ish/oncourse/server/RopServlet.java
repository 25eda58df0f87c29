// Stands in for the program's server, which can't be had: Cayenne's ROP servlet on the server's own configuration.
package ish.oncourse.server;

import javax.servlet.ServletConfig;

import org.apache.cayenne.conf.Configuration;
import org.apache.cayenne.remote.hessian.service.HessianServlet;
import org.apache.cayenne.remote.hessian.service.HessianService;

/**
 * Cayenne's Hessian ROP servlet, serving the DataDomain of the server's configuration.
 */
public class RopServlet extends HessianServlet {

	private final Configuration configuration;

	public RopServlet(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	protected HessianService createService(ServletConfig config) {
		return new RopService(configuration);
	}
}
