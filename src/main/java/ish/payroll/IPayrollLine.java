/*
 * Contract for one payroll line that pairs budget figures (amount, units, repetition type) and the
 * line's contact with setters recording the actual amount, units and description, plus the user
 * who edited it.
 */
package ish.payroll;

import ish.math.Money;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.ContactInterface;
import ish.oncourse.cayenne.SystemUserInterface;

import java.math.BigDecimal;

public interface IPayrollLine {

    String getPayslipDescription();

    Money getPayslipBudgetAmount();

    BigDecimal getPayslipBudgetUnits();

    ClassCostRepetitionType getPayslipBudgetType();

    ContactInterface getPayslipContact();

    void setPayslipActualAmount(Money amount);

    void setPayslipActualUnits(BigDecimal units);

    void setPayslipActualDescription(String description);

    void setEditedBy(SystemUserInterface user);
}
