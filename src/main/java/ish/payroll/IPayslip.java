/*
 * Contract for a payslip that groups payroll lines for a contact and carries a status, a finalised
 * flag, notes and creation and modification dates. Lines are read as a collection and added one at
 * a time.
 */
package ish.payroll;

import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.PayslipStatus;

import java.util.Collection;
import java.util.Date;

public interface IPayslip {

    Collection<? extends IPayrollLine> getPayslipPaymentLines();

    Date getCreatedOn();

    Date getModifiedOn();

    ContactInterface getContact();

    void setContact(ContactInterface contact);

    PayslipStatus getStatus();

    void setStatus(PayslipStatus status);

    void setIsFinalised(boolean isFinalised);

    boolean getIsFinalised();

    String getNotes();

    void setNotes(String notes);

    void addPayline(IPayrollLine payslipLine);
}
