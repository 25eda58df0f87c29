/*
 * Gathers the names of six queries as string constants, so callers running one of them by name
 * refer to a single shared value.
 */
package ish.oncourse.cayenne.glue;

/**
 * Names of the named queries.
 */
public class _AngelMap {

	public static final String CURRENT_COURSES_QUERYNAME = "CurrentCourses";
	public static final String CUSTOM_QUERY_QUERYNAME = "CustomQuery";
	public static final String ENTITY_COUNT_QUERYNAME = "EntityCount";
	public static final String MAX_QUERY_QUERYNAME = "MaxQuery";
	public static final String OBJECT_QUERY_QUERYNAME = "ObjectQuery";
	public static final String SUM_QUERY_QUERYNAME = "SumQuery";
}
