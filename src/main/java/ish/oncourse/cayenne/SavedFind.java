/*
 * SavedFind stores a search as an expression string and a table name. getExpression rebuilds its
 * conditions for an entity class, and executeFind turns the table name into a class in this
 * package and runs the rebuilt query in a given context. The isPrivate key is computed rather than
 * stored: true when no system user owns the find, and it is shown with a boolean cell renderer.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._SavedFind;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class SavedFind extends _SavedFind {

    private static final long serialVersionUID = 1L;

	/**
     * property indicates if this saved find is created by one of admin's
     * users(public) or by some user(private)
     */
    public static final String IS_PRIVATE = "isPrivate";

    private static final Logger logger = Logger.getLogger(SavedFind.class);

    public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_SavedFind._PropertyKeys);

    @Override
    public Object getValueForKey(String key) {

        if (IS_PRIVATE.equals(key)) {
            // A find with no system user counts as private, so true is returned whenever that
            // relation is null.
            return getSystemUser() == null;
        } else {
            return super.getValueForKey(key);
        }
    }

    public void onEntityCreation() {
        super.onEntityCreation();
    }

    public void onEntityModification() {
        super.onEntityModification();
    }

    // 0 joins the conditions with AND, 1 with OR
    public int getQueryOperator() {
        // Looks only for the text FIND_ALL anywhere in the stored expression string.
        return getExpressionString().indexOf("FIND_ALL") >= 0 ? 0
                : 1;
    }

    public Expression getExpression(Class<? extends PersistentObjectI> entityClass) throws IllegalArgumentException,
	    IllegalStateException {
	ExpressionLine conds[] = CommonExpressionFactory.recreateExpressionFromString(getExpressionString(), entityClass);
	Expression exp = null;
	// Folds the rebuilt conditions left to right, joining with orExp when the operator equals the
	// any-value constant and andExp otherwise; an empty list yields null.
	for (int i = 0; i < conds.length; i++) {
	    if (exp == null) {
		exp = conds[i].toExpression();
	    } else {
		exp = getQueryOperator() == CommonExpressionFactory.QUERY_OPERATOR_ANY_VALUE.intValue() ? exp.orExp(conds[i].toExpression()) : exp
			.andExp(conds[i].toExpression());
	    }
	}
	return exp;
    }

    public List<? extends PersistentObject> executeFind(ish.oncourse.cayenne.CayenneContext context) throws Throwable {

	String className = "";
	// Strips every non-letter from the table name, so "Course_Class" becomes "CourseClass", before
	// looking the class up in this package.
	className = getTableName().replaceAll("[^a-zA-Z]", "");
		try {
			Class entityClass = Class.forName("ish.oncourse.cayenne." + className);
			return (List<? extends PersistentObject>) context.performQuery(new SelectQuery(className, getExpression(entityClass)));
		} catch (ClassNotFoundException e) {
			logger.warn("the saved find cannot be executed", e);
			// An unknown class is logged and yields an empty list instead of an error, while any
			// other failure propagates to the caller.
			return Collections.emptyList();
		}
	}

	public static TableCellRenderer getDefaultRendererForKey(String property) {
		if (IS_PRIVATE.equals(property)) {
			// Only the isPrivate column gets a custom renderer; every other property gets null.
			return new TableCellRendererBoolean(true); 
		}
		else {
			return null;
		}
	}


	public boolean canBeDeletedFromDatabase()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}
}
