package ish.payroll;

/**
 * Creates the payslips generated payroll lines are put on.
 */
public interface IPayrollFactory {

	IPayslip newInstance();
}
