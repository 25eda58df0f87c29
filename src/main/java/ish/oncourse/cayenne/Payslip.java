/*
 * Persistent payslip that adapts the payroll payslip interface to stored fields: its lines are its
 * pay lines, and the finalised and approved flags are read from and written to its status.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Payslip;
import ish.payroll.IPayrollLine;
import ish.payroll.IPayslip;

import java.util.Collection;
import java.util.Set;

public class Payslip extends _Payslip implements IPayslip {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Payslip._PropertyKeys;

	public Collection<? extends IPayrollLine> getPayslipPaymentLines() {
		return getPaylines();
	}

	public void setContact(ContactInterface contact) {
		setContact((Contact) contact);
	}

	public boolean getIsFinalised() {
		return PayslipStatus.FINALISED.equals(getStatus());
	}

	public void setIsFinalised(boolean isFinalised) {
		// Clearing the flag moves only a finalised payslip back to completed; an approved or
		// completed one keeps its status.
		if (isFinalised) {
			setStatus(PayslipStatus.FINALISED);
		} else if (getIsFinalised()) {
			setStatus(PayslipStatus.COMPLETED);
		}
	}

	public boolean getIsApproved() {
		return PayslipStatus.APPROVED.equals(getStatus());
	}

	/**
	 * The cast throws ClassCastException for any line that is not a PayLine.
	 */
	public void addPayline(IPayrollLine payslipLine) {
		((PayLine) payslipLine).setPayslip(this);
	}
}
