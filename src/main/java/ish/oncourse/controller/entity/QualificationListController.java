/*
 * Lists accredited courses and qualifications with two preset filter nodes that split records on
 * the isOffered flag. It also provides a title-prefix quick search and a static set of find
 * properties. The filter nodes are built on the first request and cached in a field, so later
 * calls return the same list. Reporting covers only the mapped entity of the listed class, and
 * export templates are turned off.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Controller class for a lists of {@link Qualification} instances
 */
public class QualificationListController extends ListController<Qualification> {
	private static final Logger logger = Logger.getLogger(QualificationListController.class);
	
	/**
	 * Built lazily by getCustomSearchNodeKeys and null until that method is first called.
	 */
	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;
	
	public QualificationListController(CayenneContext context, SavedFind savedFind) {
		super(Qualification.class, context,false,true,false,savedFind);
	}
	
	public QualificationListController() {
		super(Qualification.class,false,true,false);
	}
	
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		
		model.addColumn(new PersistentObjectTableColumn("level", "Level"));
		model.addColumn(new PersistentObjectTableColumn("title", "Title"));
		model.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("nominalHours", "Hours"));
		model.addColumn(new PersistentObjectTableColumn("isOffered", "Offered"));
		return model;
	}
	
	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {
		// The nodes are created only once. The Offered node starts selected and matches isOffered
		// equal to TRUE. The Other node starts unselected and uses the negation of that same
		// match.
		if (customSearchNodeKeys == null) {
			customSearchNodeKeys = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
			customSearchNodeKeys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				@Override
				public String getDisplayLabel() {
					return "Offered";
				}
				@Override
				public boolean getIsInitiallySelected() {
					return true;
				}
				@Override
				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isOffered",
							Boolean.TRUE);
				}
			});
			customSearchNodeKeys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				@Override
				public String getDisplayLabel() {
					return "Other";
				}
				@Override
				public boolean getIsInitiallySelected() {
					return false;
				}
				@Override
				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isOffered",
							Boolean.TRUE).notExp();
				}
			});			
		}
		return customSearchNodeKeys;
	}
	
	/**
	 * Static, so the find fields can be built without a controller instance; getFindProperties
	 * delegates here. Dotted keys such as trainingPackage.title reach into the related training
	 * package.
	 */
	public static FindProperties findProperties() {
		FindProperties findProperties = null;
		findProperties = new FindProperties(Qualification.class);
		findProperties.add("isAccreditedCourse", "Accredited");
		findProperties.add("anzsco", "ANZSCO");
		findProperties.add("createdOn");
		findProperties.add("fieldOfEducation");
		findProperties.add("level");
		findProperties.add("modifiedOn");
		findProperties.add("nationalCode");
		findProperties.add("newApprenticeship");
		findProperties.add("nominalHours");
		findProperties.add("isOffered", "Offered");
		findProperties.add("reviewDate");
		findProperties.add("title");
		findProperties.add("trainingPackage.title");
		findProperties.add("trainingPackage.nationalISC");
		return findProperties;
	}

	@Override
	public String getEntityName() {
		return "Accredited Course / Qualification";
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Accredited Courses / Qualifications";
	}

	@Override
	public List<String> getReportableEntities() {
		// Resolves the mapped entity name for the listed class and returns it as the only
		// reportable entity.
		String qualifiedEntityName = getContext().getEntityResolver().lookupObjEntity(this.getObjectClass()).getName();
		return Arrays.asList(new String[] { qualifiedEntityName});
	}

	@Override
	public boolean hasExportTemplates() {
		return false;		
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.NTIS_DATA);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Quick search matches titles that begin with the typed text.
		Expression qual = CommonExpressionFactory.createExpression(Qualification.class, "title", "STRING_BEGINS", quickSearchText);
		setFindFilter(qual);
	}
}
