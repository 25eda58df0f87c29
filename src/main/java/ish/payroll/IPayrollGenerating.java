package ish.payroll;

import java.util.Date;
import java.util.List;

/**
 * A record payslips are generated for, through the costings it yields.
 */
public interface IPayrollGenerating {

	/**
	 * @return the costings to pay up to the given date
	 */
	List<IPayrollCosting> payslipCostings(Date until);
}
