package ish.persistence;

import java.util.List;
import java.util.Map;

import org.apache.cayenne.CayenneRuntimeException;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.map.DbAttribute;
import org.apache.cayenne.map.DbEntity;
import org.apache.cayenne.map.EntityResolver;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.IndirectQuery;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.SQLTemplate;

/**
 * This is not an indirect query on the server, but rather on the cayenne layer.
 * This query will generate a SQLTemplate query and introduce a simple set of
 * aggregation functions.
 *
 *
 */
public abstract class StatsQuery extends IndirectQuery {

    private static final long serialVersionUID = 1L;
    /**
     * Passing this as the attribute name skips the attribute lookup and puts a literal * inside
     * the aggregate, so the query becomes COUNT(*) rather than an aggregate over one column.
     */
    private static final String WILD_CARD_ATTRIBUTE_NAME = "*";

    protected Class<? extends Persistent> objClass;
    protected Expression expression;

    protected String statsType;
    protected String attributeName;

    /**
     * Creates a StatsQuery with the specified attributes.
     *
     * @param objClass
     * @param expression 
     * @param statType
     */
    protected StatsQuery(Class<? extends Persistent> objClass,
            Expression expression, String statType) {
        this(objClass, expression, statType, WILD_CARD_ATTRIBUTE_NAME);
    }

    /**
     * Creates a StatsQuery with the specified attributes.
     *
     * @param objClass
     * @param expression 
     * @param statType 
     * @param attributeName
     */
    protected StatsQuery(Class<? extends Persistent> objClass,
            Expression expression, String statType, String attributeName) {
        super();

        this.objClass = objClass;
        this.expression = expression;
        this.statsType = statType;
        this.attributeName = attributeName;
    }

    /**
     * Constructs an underlying replacement SQLTemplate query that performs the required
     * statistics function.
     *
     */
    protected Query createReplacementQuery(EntityResolver resolver) {
        // The SQL is built from the DB mapping of objClass. Both lookups fail with a
        // CayenneRuntimeException, so no SQL is built against an unmapped class or table.
        ObjEntity entity = resolver.lookupObjEntity(objClass);
        if (entity == null) {
            throw new CayenneRuntimeException("No ObjEntity is mapped for java class: " + objClass.getName());
        }

        DbEntity dbEntity = entity.getDbEntity();
        if (dbEntity == null) {
            throw new CayenneRuntimeException("No DbEntity is mapped for java class: " + objClass.getName());
        }

        String columnName = WILD_CARD_ATTRIBUTE_NAME;
        String resultType = "int";
        // attributeName is an object property name. It is turned into its mapped DB column because
        // the template is raw SQL and cannot resolve property names.
        if (!WILD_CARD_ATTRIBUTE_NAME.equals(attributeName)) {
            ObjAttribute objAttributeName = (ObjAttribute) entity.getAttribute(attributeName);
            DbAttribute dbAttributeName = objAttributeName.getDbAttribute();
            columnName = dbAttributeName.getName();
            resultType = objAttributeName.getType();
        }

        // Example: Sum over an Integer property mapped to column X of table T, with no qualifier, gives
        // "SELECT #result('SUM(X)' 'java.lang.Integer' 'C') FROM T e". The label C is the key queryResult reads.
        // The alias e is the one the qualifier is rendered against, so either name can change only
        // together with its other use.
        StringBuffer buffer = new StringBuffer().append("SELECT #result('" + statsType.toUpperCase() + "(" +
                columnName + ")' '" + resultType + "' 'C') FROM " +
                dbEntity.getName()).append(" e");

        if (expression != null) {
            // The qualifier must be rendered with the same alias "e" as the FROM clause, or its
            // column references will not resolve.
            buffer.append(" WHERE ").append(expression.toEJBQL("e"));
        }

        SQLTemplate replacementQuery = new SQLTemplate(dbEntity, buffer.toString());
        // Rows come back as maps keyed by column label rather than as persistent objects.
        // queryResult relies on this when it casts each row to Map.
        replacementQuery.setFetchingDataRows(true);

        return replacementQuery;
    }

    /**
     * Narrows the aggregate value to an int through Number.intValue. A null aggregate, as Sum,
     * Max, Min or Avg give over no matching rows, gives 0.
     */
    public int intResult(ObjectContext context) {
        Number result = queryResult(context);
        return result == null ? 0 : result.intValue();
    }

    /**
     * An aggregate without grouping returns exactly one row, so only index 0 and the C label are
     * read. In SQL, MAX, MIN, SUM and AVG over no matching rows give NULL, so the value can be
     * null then. COUNT gives 0.
     */
    public Number queryResult(ObjectContext context) {
        List results = context.performQuery(this);
        Map row = (Map) results.get(0);
        
        return (Number) row.get("C");
    }

    // inner class definitions

    /**
     * Specialized StatsQuery instances that return a number describing the
     * average value of a particular numeric property for a set of DataObjects.
     *
     */
    public static class Avg extends StatsQuery {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a StatsQuery that returns a number describing the average
         * value of a particular numeric property for a set of DataObjects. No
         * qualifier is applied.
         *
         * @param objClass
         *            class of objects on which to perform the average
         *            calculation
         * @param attributeName
         *            name of property on which to perform the average
         *            calculation
         */
        public Avg(Class<? extends Persistent> objClass, String attributeName) {
            this(objClass, attributeName, null);
        }

        /**
         * Creates a StatsQuery that returns a number describing the average
         * value of a particular numeric property for a set of DataObjects.
         *
         * @param objClass
         *            class of objects on which to perform the average
         *            calculation
         * @param attributeName
         *            name of property on which to perform the average
         *            calculation
         * @param expression 
         */
        public Avg(Class<? extends Persistent> objClass, String attributeName,
                Expression expression) {
            super(objClass, expression, "avg", attributeName);
        }
    }

    /**
     * Specialized StatsQuery instances that return a <em>count</em> of
     * DataObjects that match a given set of qualifiers.
     *
     */
    public static class Count extends StatsQuery {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a new StatsQuery that returns a <code>count</code> of
         * DataObjects of class <code>objClass</code>.
         *
         * @param objClass
         *            Class of DataObjects to return count of.
         */
        public Count(Class<? extends Persistent> objClass) {
            this(objClass, null);
        }

        /**
         * Creates a new StatsQuery that returns a <code>count</code> of
         * DataObjects of class <code>objClass</code> that match the
         * <code>expression</code>.
         *
         * @param objClass
         *            Class of DataObjects to return count of.
         * @param expression 
         */
        public Count(Class<? extends Persistent> objClass, Expression expression) {
            // Count never names an attribute, so it always counts whole rows that match the
            // qualifier.
            super(objClass, expression, "count");
        }

    }

    /**
     * Specialized StatsQuery instances that return a number describing the
     * maximum value of a particular numeric property for a set of DataObjects.
     *
     */
    public static class Max extends StatsQuery {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a StatsQuery that returns a number describing the maximum
         * value of a particular numeric property for the entire set of
         * DataObjects.
         *
         * @param objClass
         *            class of DataObjects to perform calculation upon
         * @param attributeName
         *            name of property to perform calculation upon
         */
        public Max(Class<? extends Persistent> objClass, String attributeName) {
            // Unlike Avg and Sum, Max and Min take the qualifier before the attribute name.
            this(objClass, null, attributeName);
        }

        /**
         * Creates a StatsQuery that returns a number describing the maximum
         * value of a particular numeric property for a set of DataObjects that
         * match a qualifier.
         *
         * @param objClass
         *            class of DataObjects to perform calculation upon
         * @param expression 
         * @param attributeName
         *            name of property to perform calculation upon
         */
        public Max(Class<? extends Persistent> objClass, Expression expression, String attributeName) {
            super(objClass, expression, "max", attributeName);
        }
    }

    /**
     * Specialized StatsQuery instances that return a number describing the
     * minimum value of a particular numeric property for a set of DataObjects.
     *
     */
    public static class Min extends StatsQuery {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a StatsQuery that returns a number describing the minimum
         * value of a particular numeric property for the entire set of
         * DataObjects.
         *
         * @param objClass
         *            class of DataObjects to perform calculation upon
         * @param attributeName
         *            name of property to perform calculation upon
         */
        public Min(Class<? extends Persistent> objClass, String attributeName) {
            // Unlike Avg and Sum, the qualifier comes before the attribute name here too.
            this(objClass, null, attributeName);
        }

        /**
         * Creates a StatsQuery that returns a number describing the minimum
         * value of a particular numeric property for a set of DataObjects that
         * match a qualifier.
         *
         * @param objClass
         *            class of DataObjects to perform calculation upon
         * @param expression 
         * @param attributeName
         *            name of property to perform calculation upon
         */
        public Min(Class<? extends Persistent> objClass, Expression expression, String attributeName) {
            super(objClass, expression, "min", attributeName);
        }
    }

    /**
     * Specialized StatsQuery instances that return a number describing the
     * summed value of a particular numeric property for a set of DataObjects.
     *
     */
    public static class Sum extends StatsQuery {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a StatsQuery that returns the summed value of a particular
         * numeric property for entire set of DataObjects.
         *
         * @param objClass
         *            class of the objects that will be queried
         * @param attributeName
         *            name of the property to be summed
         */
        public Sum(Class<? extends Persistent> objClass, String attributeName) {
            this(objClass, attributeName, null);
        }

        /**
         * Creates a StatsQuery that returns the summed value of a particular
         * numeric property for a set of DataObjects.
         *
         * @param objClass
         *            class of the objects that will be queried
         * @param attributeName
         *            name of the property to be summed
         * @param expression
         */
        public Sum(Class<? extends Persistent> objClass, String attributeName, Expression expression) {
            super(objClass, expression, "sum", attributeName);
        }
    }
}
