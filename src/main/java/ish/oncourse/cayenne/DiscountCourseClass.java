/*
 * Cayenne entity class for the discount-to-course-class join records, adding only the public
 * property key set of its generated superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountCourseClass;

import java.util.Set;

public class DiscountCourseClass extends _DiscountCourseClass {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DiscountCourseClass._PropertyKeys;

}
