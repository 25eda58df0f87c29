package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Payslip;

import java.util.Set;

public class Payslip extends _Payslip {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Payslip._PropertyKeys;

}
