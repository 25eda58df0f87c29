package ish.oncourse.common;

import ish.export.ExportParameter;
import ish.math.Money;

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

	/**
	 * Posts a journal entry of the amount from the account of the first id to the account of the
	 * second.
	 */
	void createJournalEntry(Long fromAccountId, Long toAccountId, Money amount);
}
