package ish.oncourse.common;

import ish.export.ExportParameter;

/**
 * Services of the angel server beside Cayenne's remote object persistence, reached through Hessian at
 * &lt;server&gt;/angel-server.
 */
public interface AngelServerServices {

	/**
	 * Keeps the session of the given id alive.
	 */
	String ping(String sessionId);

	/**
	 * Writes the records the parameter names as XML and transforms them with the XSL of the export
	 * template of the given key code.
	 */
	ExportResult export(ExportParameter parameter);
}
