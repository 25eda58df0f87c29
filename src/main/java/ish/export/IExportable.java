package ish.export;

import java.util.List;

/**
 * A bean whose properties can be written as XML elements, one per key.
 */
public interface IExportable {

	/**
	 * @return the keys to write, in output order
	 */
	List<ExportableKey> getExportableKeys();
}
