/*
 * Traineeship money and export details for a course class. The four contributions default to zero
 * when the record is created. Three virtual export-complete flags and a contributions total are
 * exposed through getValueForKey and listed in allPropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._CourseClassTraineeship;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CourseClassTraineeship extends _CourseClassTraineeship {

	private static final long serialVersionUID = 1L;

	public static final String INITIAL_EXPORT_COMPLETE = "initial_export_completed";
	public static final String MIDWAY_EXPORT_COMPLETE = "midway_export_completed";
	public static final String FINAL_EXPORT_COMPLETE = "final_export_completed";
	public static final String TOTAL_CONTRIBUTIONS = "total_contributions";

	public final static Set<String> allPropertyKeys;
	
	static 
    {
    	Set<String> fields = new LinkedHashSet<String>();
    	fields.addAll(_PropertyKeys);
    	fields.add(INITIAL_EXPORT_COMPLETE);
    	fields.add(MIDWAY_EXPORT_COMPLETE);
    	fields.add(FINAL_EXPORT_COMPLETE);
    	fields.add(TOTAL_CONTRIBUTIONS);
    	
    	allPropertyKeys = Collections.unmodifiableSet(fields);
    }
    
	public static Class<?> getDataTypeForKey(String propName){
		// The three export flags are reported as Boolean; any other key, the total included, falls
		// through to the generated lookup.
		if (INITIAL_EXPORT_COMPLETE.equals(propName)
				|| MIDWAY_EXPORT_COMPLETE.equals(propName)
				|| FINAL_EXPORT_COMPLETE.equals(propName)) {
			return Boolean.class;
		} else {
			return _CourseClassTraineeship.getDataTypeForKey(propName);
		}
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		
		// Filling nulls with zero lets the total in getValueForKey add all four amounts without
		// meeting a null.
		if(getStudentEnrolmentFee() == null){
			setStudentEnrolmentFee(Money.ZERO);
		}
		if(getEmployerContribution() == null){
			setEmployerContribution(Money.ZERO);
		}
		if(getFundingContribution() == null){
			setFundingContribution(Money.ZERO);
		}
		if(getOtherContribution() == null){
			setOtherContribution(Money.ZERO);
		}
	}

	@Override
	public Object getValueForKey(String key) {

		if (TOTAL_CONTRIBUTIONS.equals(key)) {
			// Sums all four amounts; for example a fee of 100, employer 50, funding 0 and other 25
			// give 175.
			return getStudentEnrolmentFee().add(getEmployerContribution()).add(getFundingContribution()).add(getOtherContribution());
		}

		Object value = super.getValueForKey(key);
		// An export flag with no stored value is derived from whether the matching export id is
		// set; a non-null stored value is returned as it is.
		if (INITIAL_EXPORT_COMPLETE.equals(key) && value == null) {
			return getInitialExportId() != null;
		}

		if (MIDWAY_EXPORT_COMPLETE.equals(key) && value == null) {
			return getMidwayExportId() != null;
		}

		if (FINAL_EXPORT_COMPLETE.equals(key) && value == null) {
			return getFinalExportId() != null;
		}

		return value;
	}

}
