package ish.oncourse.controller.payslip;

import ish.math.Money;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * A line of the payslip view: a pay line, or a group of lines whose values are the sums of its
 * children.
 */
public interface PayslipViewLineListing {

	Money getActualRate();

	BigDecimal getActualUnits();

	Money getBudgetRate();

	Collection<Date> getDatesFor();

	BigDecimal getRosteredUnits();

	Money getTotal();
}
