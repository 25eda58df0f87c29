package ish.print;

import ish.oncourse.controller.PrintController;

import java.util.List;

/**
 * Turns the records chosen for printing into the objects a report prints instead. A report names its factory class, which is created by its
 * no-argument constructor.
 */
public interface PrintObjectProxyFactory {

	/**
	 * @param objects
	 *            the records chosen for printing
	 * @param value1
	 *            first value of the report's additional query
	 * @param value2
	 *            second value of the report's additional query
	 * @param controller
	 *            the print controller running the report
	 * @return the objects to print
	 */
	List<? extends PrintableObject> getPrintableObjects(List<? extends PrintableObject> objects, Object value1, Object value2, PrintController controller);
}
