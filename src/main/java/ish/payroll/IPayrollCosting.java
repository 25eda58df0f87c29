package ish.payroll;

import ish.oncourse.cayenne.ContactInterface;

import java.util.Date;
import java.util.List;

/**
 * A cost to be paid to a contact, which yields the payroll lines not yet paid.
 */
public interface IPayrollCosting {

	ContactInterface getContact();

	/**
	 * Brings the payroll lines of this costing up to date for the given date.
	 */
	void updatePayslipLines(Date referenceDate, boolean includeUnapprovedAttendance, boolean includeUnmarkedAttendance);

	/**
	 * @return the lines up to the given date that are on no payslip yet
	 */
	List<IPayrollLine> unpaidPayslipLines(Date referenceDate);
}
