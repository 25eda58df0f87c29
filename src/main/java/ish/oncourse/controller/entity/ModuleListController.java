/*
 * Lists modules and units of competency, searchable through many module fields and by title
 * prefix. Two filter nodes, "Offered" and "Other", split the rows on isOffered; "Offered" starts
 * selected. They are built on first request and cached as an unmodifiable list. Exports are
 * reported as unavailable. After the superclass init, an access-rights event is sent for the "new"
 * action.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Lists modules / units of competency.
 */
public class ModuleListController extends ListController<Module> {

    private static final Logger logger = Logger.getLogger(ModuleListController.class);

    /**
     * Starts null and is filled by the first call to getCustomSearchNodeKeys; later calls return
     * the same list.
     */
    private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

    public ModuleListController(CayenneContext context, SavedFind savedFind) {
        super(Module.class, context, false, true, false, savedFind);
    }

    public ModuleListController() {
        super(Module.class, false, true, false);
    }

    /**
     * Disallow exports from modules.
     */
    public boolean hasExportTemplates() {
        return false;
    }

    public void init() {
        super.init();
        // Sent after super.init(), so it comes after whatever rights the superclass set up for
        // action_new.
        fireEvent(new AccessRightsChangeEvent(this, "action_new", 1));
    }

    protected PersistentObjectTableColumnModel createTableColumnModel() {

        PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(getObjectClass());
        PersistentObjectTableColumn column = new PersistentObjectTableColumn("nationalCode", "Code");
        columnModel.addColumn(column);
        column = new PersistentObjectTableColumn("title", "Title");
        columnModel.addColumn(column);
        // The key is passed as it stands, like the property paths of the other columns.
        column = new PersistentObjectTableColumn("IS_MODULE_SHORT_STRING_PROPERTY", "Type");
        columnModel.addColumn(column);
        column = new PersistentObjectTableColumn("isOffered", "Offered");
        columnModel.addColumn(column);

        return columnModel;
    }

    public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {
        // The nodes are built only on the first call; every later call returns the cached list.
        if (customSearchNodeKeys == null) {
            List<ListViewTreeNode.ListFilterDisplayNode> nodes = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
            nodes.add(new ListViewTreeNode.ListFilterDisplayNode() {

                public String getDisplayLabel() {
                    return "Offered";
                }

                // Only the "Offered" node is selected at start, so the list first opens showing
                // offered modules.
                public boolean getIsInitiallySelected() {
                    return true;
                }

                public Expression getListQualifier() {
                    return ExpressionFactory.matchExp("isOffered", Boolean.TRUE);
                }

            });

            nodes.add(new ListViewTreeNode.ListFilterDisplayNode() {

                public String getDisplayLabel() {
                    return "Other";
                }

                public boolean getIsInitiallySelected() {
                    return false;
                }

                public Expression getListQualifier() {

                    // "Other" matches NOT(isOffered = true) OR isOffered IS NULL. In SQL, NOT(x =
                    // true) is unknown for a null x, so without the null test those rows would
                    // appear under neither node. For example, false matches the first part, null
                    // matches the second, and true matches neither, so the two nodes together
                    // cover every row.
                    Expression emptyExpression = ExpressionFactory.matchExp("isOffered", Boolean.TRUE).notExp();
                    Expression nullExpression = ExpressionFactory.matchExp("isOffered", null);
                    emptyExpression = emptyExpression.orExp(nullExpression);

                    return emptyExpression;
                }

            });

            // Wrapped as unmodifiable, so callers cannot add nodes to or remove nodes from the
            // cached list.
            customSearchNodeKeys = Collections.unmodifiableList(nodes);
        }
        return customSearchNodeKeys;
    }

    public static FindProperties findProperties() {
        // A new FindProperties is built on each call, unlike the static instance in
        // NodeListController.
        FindProperties findProperties = null;
        findProperties = new FindProperties(Module.class);
        findProperties.add("createdOn");
        findProperties.add("defaultQualification.title");
        findProperties.add("fieldOfEducation");
        findProperties.add("modifiedOn");
        // Only isModule and isOffered are given explicit labels; the other properties are added by
        // path alone.
        findProperties.add("isModule", "Module");
        findProperties.add("nationalCode");
        findProperties.add("nominalHours");
        findProperties.add("isOffered", "Offered");
        findProperties.add("title");
        findProperties.add("trainingPackage.title");

        return findProperties;
    }

    /**
     * @see ish.oncourse.controller.ListController#getEntityName()
     */
    public String getEntityName() {
        return "Module / Unit Of Competency";
    }

    /**
     * @see ish.oncourse.controller.ClientListController#getFindProperties()
     */
    public FindProperties getFindProperties() {
        return findProperties();
    }

    /**
     * @see ish.view.ListView#getPluralEntityName()
     */
    public String getPluralEntityName() {
        // The plural is given explicitly, as "Modules / Units Of Competency".
        return "Modules / Units Of Competency";
    }

    /**
     * @see ish.oncourse.controller.ListController#initActions()
     */
    protected void initActions() {
        // Uses the same NTIS_DATA key code as ModuleEditController.
        super.initActions(KeyCode.NTIS_DATA);
    }

    /**
     * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
     */
    public void setQuickSearchText(String text) {
        // Prefix match on title; for example "Work" finds "Work safely".
        super.setFindFilter(CommonExpressionFactory.createExpression(Module.class, "title", "STRING_BEGINS", text));
    }

}
