/*
 * Lists defined wage roles with their name and their current pay rate, rate type and oncost rate,
 * and offers find properties over the same current-rate values. The no-argument constructor uses
 * the shared context. Typed quick search text changes nothing, because that override is empty.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

public class DefinedTutorRoleListController extends ListController<DefinedTutorRole> 
{
	public DefinedTutorRoleListController()
	{
		// The shared Cayenne context from ContextManager is used when no context is given.
		this(ContextManager.getSharedContext());
	}	
	
	public DefinedTutorRoleListController(CayenneContext context)
	{
        super(DefinedTutorRole.class,context);
	}
	
	
	@Override
	protected String[] getPrefetches() {
		// currentPayRate is worked out from the role's pay rates, so they are fetched again with
		// each role: rates added in an edit window show at once.
		return new String[] { "payRates" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		
		PersistentObjectTableColumnModel columModel = new PersistentObjectTableColumnModel(getObjectClass());
		columModel .addColumn(new PersistentObjectTableColumn("name","Name"));
		// The rate, type and oncost columns all read through currentPayRate rather than through a
		// stored field on the role.
		columModel .addColumn(new PersistentObjectTableColumn("currentPayRate.rate","Rate"));
		columModel .addColumn(new PersistentObjectTableColumn("currentPayRate.type","Type"));
		columModel .addColumn(new PersistentObjectTableColumn("currentPayRate.oncostRate","Oncosts %"));
		
		return columModel;
	}
	
	@Override
	public FindProperties getFindProperties() {
		FindProperties findProperties = new FindProperties(DefinedTutorRole.class);	
		findProperties.add("currentPayRate.rate", "Current hourly rate");
		findProperties.add("currentPayRate.type", "Type");
		findProperties.add("description");
		findProperties.add("name");
		findProperties.add("currentPayRate.oncostRate","Oncosts");
		return findProperties;
	}
	
	@Override
	protected void initActions() {
		// Actions are set up under the ACCOUNT key code.
		initActions(KeyCode.ACCOUNT);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
	}
}
