/*
 * Drives a Swing list window over one persistent entity class. It builds a Cayenne SelectQuery
 * from a find filter, a tree filter and an optional base filter, then hands it to a
 * PersistentObjectTableModel that searches on its own thread and reports back through the
 * ThreadedSearchListener callbacks. The constructor must run in a fixed order: preInit, init
 * (which creates the OutputList view and calls the subclass's initActions), access-right events,
 * filter setup and the first list update. From the list it opens edit, find, print and export
 * controllers, and while one of those is running it blocks further edits through shared flags. It
 * also counts records, deletes records after validation and confirmation, and merges saved finds.
 */
package ish.oncourse.controller;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.AuthorizationQueue;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.CreateAction;
import ish.oncourse.actions.DeleteAction;
import ish.oncourse.actions.ExportAction;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.MassTagAction;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.actions.PrintAction;
import ish.oncourse.actions.SearchAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.ManageSavedFindController;
import ish.oncourse.controller.find.SaveFindController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.oncourse.view.frame.CommonFrame;
import ish.print.PrintableObject;
import ish.print.Report;
import ish.print.ReportDataSource;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.ThreadedSearchEvent;
import ish.view.ThreadedSearchListener;
import ish.view.components.OutputList;
import ish.view.components.PopupMenu;
import ish.view.components.clairvoyance.ListViewSearchField;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.cayenne.DeleteDenyException;
import org.apache.cayenne.FaultFailureException;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.PrefetchTreeNode;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

/**
 * Subclasses supply the column model, the find properties, the quick-search handling and the
 * actions. They can override the filter, prefetch, count, report and menu hooks, most of which
 * return null or empty here.
 */
public abstract class ListController<T extends PersistentObjectI> extends ViewController implements ThreadedSearchListener
{
	public static final String TABLE_MODEL = "table_model";
	public static final String ACTION_NEW = "action_new";
	public static final String ACTION_FIND = "action_find";
	public static final String ACTION_FIND_ALL = "action_find_all";
	public static final String ACTION_SEARCH = "action_search";
	public static final String ACTION_PRINT = "action_print";
	public static final String ACTION_EXPORT = "action_export";
	public static final String ACTION_DELETE = "action_delete";
	public static final String ACTION_LOAD = "action_load";
	public static final String ACTION_SELECT = "action_select";
	public static final String ACTION_COG = "action_cog";

	
	/**
	 * Shared by every subclass, so log lines carry this class's name rather than the concrete
	 * controller's.
	 */
	protected static final Logger logger = Logger.getLogger(ListController.class);
	
	/**
	 * Page size used when fetching the list results.
	 */
	public static int FETCH_PAGE_SIZE = 40;
	
	/**
	 * The entity class this list shows. It drives the query root, the entity name, preference keys
	 * and the per-entity lookups of reports and templates.
	 */
	private Class<T> persistentClass;
	/**
	 * Lazily created by getTaggableTypes. Maps each taggable class to the relationship path from
	 * this list's entity to it, or to null when the entity itself carries the tags.
	 */
	private Map<Class<? extends Taggable>, String> taggableListEntries;
	private String singularEntityName = null;
	private String pluralEntityName = null;
	/**
	 * The row most recently opened by loadRecord. nextRecord and previousRecord step from it
	 * through the current result list.
	 */
	private int editedRowIndex;
	/**
	 * Expression built up by addQueryFilter and the find screen. getSearchQuery ANDs it with the
	 * tree and base filters.
	 */
	private Expression findFilter;
	/**
	 * Filter from the selected tree node. resetTreeFilter clears it together with the tree
	 * selection.
	 */
	private Expression treeFilter;

	private PersistentObjectTableColumnModel tableColumnModel;
	private PersistentObjectTableModel<T> tableModel;
	/**
	 * Model of the search currently running. updateList replaces it and stops the previous one
	 * before starting a new search thread.
	 */
	protected PersistentObjectTableModel<T> newModel;

	private FindController findController;

	private PrintController printController;
	private ExportController exportController;

	/**
	 * Set in the constructor before init, because initActions narrows canDelete further by the
	 * user's rights.
	 */
	private boolean canCreate = true;
	private boolean canEdit = true;
	private boolean canDelete = false;
	/**
	 * Cleared while a modal find, print or export screen is shown, so clicks on the list cannot
	 * open editors or run actions in the meantime.
	 */
	private boolean canAcceptMouseClicks = true;
	/**
	 * Tri-state caches: null means not yet queried. After the first call they hold the result for
	 * the controller's lifetime.
	 */
	private Boolean hasReports = null;
	private Boolean hasExportTemplates = null;

	/**
	 * Field indicated whether the ListController has a child EditController active.
	 */
	private boolean isEditControllerOpen = false;

	/**
	 * field indicates if column widths were restored from prefs
	 */
	private boolean widthsSetFromPreference = false;
	/**
	 * indicates if column widths were already adjusted
	 */
	private boolean widthsAdjusted = false;
    
    /**
     * Set only by initActions(KeyCode). Passed to every action and to the mass tag actions built
     * on tree right-clicks.
     */
    private KeyCode keyCode;
    
    /**
     * prefetchPaths for nested predefined searches use cayenne aliased prefetching.
     */
    private Map<String, List<String>> aliasesMap;
    

	/**
	 * 
	 * @param c
	 * @param canCreate
	 * @param canEdit
	 * @param canDelete
	 */
	public ListController(Class<T> c, boolean canCreate, boolean canEdit, boolean canDelete)
	{
		// Uses the shared context; new records may be created and edited, but nothing may be
		// deleted.
		this(c,ContextManager.getSharedContext(), canCreate, canEdit, canDelete, null);
	}

	/**
	 * construct a listcontroller in context
	 * @param c
	 */
	public ListController(Class<T> c)
	{
		this(c, ContextManager.getSharedContext(), true, true, false, null);
	}


	/**
	 * construct a listcontroller in context
	 * @param c
	 * @param context 
	 */
	public ListController(Class<T> c, CayenneContext context)
	{
		this(c, context, true, true, false, null);
	}
	
	/**
	 * execute saved find
	 * @param c
	 * @param savedFind
	 */
	public ListController(Class<T> c, SavedFind savedFind)
	{
		this(c, ContextManager.getSharedContext(), true, true, false, savedFind);
	}
	
	
	/**
	 * Master constructor that all others delegate to. A non-null saved find replaces the tree
	 * filter as the initial filter.
	 */
	public ListController(Class<T> persistentClass, CayenneContext context, boolean canCreate, boolean canEdit,
			boolean canDelete, SavedFind savedFind)
	{
		// Passes no edit view, so init creates the OutputList unless a subclass's preInit has
		// already set one.
		super(null, false, context);

		this.persistentClass = persistentClass;

		this.canCreate = canCreate;
		this.canEdit = canEdit;
		this.canDelete = canDelete;
		
		// preInit runs before init so subclasses can prepare state that the view and initActions
		// depend on.
		preInit();
		init();
		
		// Registers this controller for all application key events, not just those sent to its own
		// window.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);

		// Every AccessRightsChangeEvent here pairs an action key with a level number; the same
		// numbers are fired again from refreshCustomComponents and listSelectionChanged as state
		// changes.
		if (!isCanCreate())
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_NEW, 1));
		}

		// Delete starts at level 1 because nothing is highlighted yet; listSelectionChanged raises
		// it to 4 once exactly one deletable row is selected.
		fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_DELETE, 1));
		
		// Level 0 is used for the cog button only when the subclass offers no menu items.
		if (getCogMenuItems().size() == 0){
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_COG, 0));
		}
		
		// hasReports runs a count query on first use and caches the result, so the print level
		// here matches what print() checks later.
		if (hasReports())
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_PRINT, 4));
		}
		else
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_PRINT, 1));
		}

		if (hasExportTemplates())
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_EXPORT, 4));
		}
		else
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_EXPORT, 1));
		}
							
		if (savedFind != null) {
			/**
			 * initialize the search controller...
			 */
			getFindController().setSavedFind(savedFind);
			// updateExpression must follow setSavedFind so the controller's find filter reflects
			// the saved search before the first query runs.
			getFindController().updateExpression();
		}
		else {
			/**
			 * the treefilter must be updated for the the entity list for which new ListController
			 * is being created
			 */
			treeFilter = getEditView().getUpdatedTreeExpression();
		}

		/**
		 * TODO: consider interlocking call to queue update
		 */
		initialListUpdate();
	}
	
	
	
	
	/**
	 * Performs the first list update once the view exists; subclasses may override.
	 */
	protected void initialListUpdate(){
		// Called last in the constructor so that filters, view and actions all exist before the
		// first search thread starts.
		updateList();
	}


	/**
	 * Builds an OR of matches over the tag's tagging relations, one term for each registered
	 * taggable type whose root tag holds a requirement for that type. Tag groups yield null, which
	 * leaves the list unfiltered.
	 */
	public Expression getListQualifierForNode(Tag tag){
    	Expression tagExpression = null;
		// A tag group only groups other tags and is not applied to records, so no expression is
		// built for it.
		if(!tag.isTagGroup()){
			for(Class taggableType :getTaggableTypes().keySet()){
				if(tag.getRoot().getTagRequirement(taggableType) != null){
					// The "+" after a path segment asks Cayenne for an outer join, so records
					// without that relationship are not dropped before the match.
					String tagExpressionStr = "taggingRelations+.tag";
					String relationshipToTagsStr = getTaggableTypes().get(taggableType);
					if(relationshipToTagsStr != null){
						// Prefixes the relationship path for indirect types. For example, a
						// relationship "course" gives "course+.taggingRelations+.tag".
						tagExpressionStr = relationshipToTagsStr + "+." + tagExpressionStr;
					}
					Expression expression = ExpressionFactory.matchExp(tagExpressionStr, tag);
					// With two matching types the result is expr1 OR expr2; with none,
					// tagExpression stays null.
					tagExpression = tagExpression == null ? expression : tagExpression.orExp(expression);
				}
			}

		}
		logger.debug("node qualifier:"+tagExpression+" for node:"+tag.getName());
		return tagExpression;
	}
	

	protected void preInit()
	{
	}

	/**
	 * Installs the default OutputList only when no view exists, restores the saved split divider
	 * position, then lets the superclass finish before the actions are created.
	 */
	@Override
	public void init()
	{
		/**
		 * added for custom overriding where we instantiate the view outside
		 * of the default editView creator method
		 */
		if (getEditView() == null)
		{
			// The OutputList is given this controller, which it then uses for the table model,
			// search and callbacks.
			setViewPanel(new OutputList(this),
					"CONTROL_PANEL_NONE");
		}

		// Preferences are keyed by getPreferenceIdentifier, for example "Course Class.list"; a
		// null value means nothing was saved, and the view keeps its default split.
		Integer dividerPosition = PreferenceController.getController()
				.getListViewDividerPosition(getPreferenceIdentifier());

		if (dividerPosition != null)
		{
			getEditView().setSplitDividerLocation(dividerPosition.intValue());
		}

		// initActions runs after super.init so the frame and its menus exist when the action menu
		// items are added.
		super.init();
		
		initActions();
	
	}

	protected abstract PersistentObjectTableColumnModel createTableColumnModel();

	protected void initCustomSearchNodes(){}




	/**
	 * Hook for a permanent restriction, such as hiding some records. It is ANDed into list
	 * searches, counts and allRecords.
	 */
	public Expression getBaseQueryFilter()
	{
		return null;
	}


	/**
	 * return the additional expression, not added to search query
	 * by clairvoyance list view search pane
	 *
	 */
	public final Expression getFindFilter()
	{
		return findFilter;
	}

	public final void setFindFilter(Expression expression)
	{
		this.findFilter = expression;
	}





	public final Expression getTreeFilter()
	{
		return treeFilter;
	}




	public final void setTreeFilter(Expression treeFilter)
	{
		this.treeFilter = treeFilter;
	}


	/**
	 * refresh the tree and remove tree filter
	 */
	public final void resetTreeFilter()
	{
		this.treeFilter = null;
		// Clearing the field alone would leave the tree showing the old selection, so the tree is
		// reset as well.
		getListView().resetTree();
	}


	/**
	 * add a qualifer to the find filter
	 *
	 * @param expression
	 */
	public final void addQueryFilter(int joinType, Expression expression)
	{
		logger.debug("Adding expression: "+expression);
		// The join type is passed straight to Cayenne's joinExp; the first added expression simply
		// becomes the filter.
		if (getFindFilter() != null )
			this.findFilter = getFindFilter().joinExp(joinType, expression);
		else
			this.findFilter = expression;
	}


	public abstract void setQuickSearchText(String searchText);

	/**
	 * Returns <code>true</code> if the controller
	 * has delete right for a provided context and
	 * exactly one highlighted record is selected.
	 */
	public boolean canDeleteHighlightedRecords()
	{
		// Deleting works on a single row: zero or several highlighted rows disable it even when
		// delete is allowed.
		return (highlightedRecordsCount() == 1 && canDelete);
	}
	
	protected final String defaultCacheKeyForEntity() {
		return PersistentObject.defaultCacheKeyForEntity(getObjectClass());
	}

	protected String[] getPrefetches() {
		return null;
	}


	/**
	 * Starts an asynchronous list refresh after the given delay.
	 */
	public final void updateList(final int delay)
	{

		// Deferred to the event thread so that replacing newModel and starting the thread happen
		// in order with other UI work, even when called from a worker thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (newModel != null) {
					// Stops the older search so its results cannot arrive after, and overwrite,
					// those of the newer one.
					newModel.stopSearchExecution();
				}
				initNewTableModel();
				// The delay goes to the model as a pause before searching, so rapid repeated calls
				// such as typing can cancel each other before querying.
				newModel.setPause(delay);
				newModel.addThreadedSearchListener(thisController());
				// Each refresh runs on a new thread named "list"; the model reports start,
				// completion or termination to this controller.
				new Thread(newModel, "list").start();
			}
		});
	}

	public final void updateList() {
		updateList(0);
	}

	/**
	 * Get the selection query to evaluate for this list controller.
	 * The search qualifiers and the sort orderings provided
	 * are included in the query.
	 */
	public SelectQuery getSearchQuery()
	{

		logger.debug("Update list called for "+getObjectClass());
		// The query is rebuilt on every call from the controller's current state, so filter
		// changes take effect on the next updateList.
		SelectQuery query = new SelectQuery(getObjectClass());
		
		if (getPrefetches() != null) {

			for (String prefetch : getPrefetches()) {
				// Joint prefetch loads the related rows in the same SQL join instead of one query
				// per relationship.
				query.addPrefetch(prefetch).setSemantics(PrefetchTreeNode.JOINT_PREFETCH_SEMANTICS);
			}
		}

		
		/**
		 * set the search qualifier
		 */
		Expression findFilter = getFindFilter();
		Expression listViewFilter = getTreeFilter();

		if (listViewFilter != null)
		{
			// Filters combine by AND in the order find, tree, base. For example, a find "name like
			// 'A%'" with a tree tag filter yields both conditions; any null part is skipped.
			findFilter = findFilter == null ? listViewFilter : findFilter.andExp(listViewFilter);
		}
		
		Expression baseQueryFilter = getBaseQueryFilter();
		if (baseQueryFilter != null) {
			findFilter = findFilter == null ? baseQueryFilter : findFilter.andExp(baseQueryFilter);
		}
		
		if (findFilter != null)
		{
			query.setQualifier(findFilter);
		}

		/*
		 * add the sort columns
		 */
		List orderList = getTableColumnModel().getOrderings();

		// Orderings come from the column model, which keeps the sort the user chose by clicking
		// headers.
		if (orderList != null)
		{
			query.addOrderings(orderList);
		}

		// Paging makes Cayenne resolve objects a page at a time as the table scrolls, rather than
		// all rows at once.
		query.setPageSize(getPageSize());
		
		
		if (logger.isDebugEnabled()) {
			logger.debug("search query to run:" + query+" expression:"+findFilter + " orderings:"+orderList);
		}
		
		if (getAliasesMap() != null) {
			for (Map.Entry<String, List<String>> appendix : getAliasesMap().entrySet()) {				

				String parent = appendix.getKey();
				// Keys must contain a dot: the part before the last dot becomes the split path.
				// For example, "a.b.c" gives "a.b"; a key without a dot would make substring
				// throw.
				String filter = parent.substring(0, parent.lastIndexOf("."));

				List<String> paths =  appendix.getValue();
				
				for (String path : paths) {
					// Each alias gets its own split path, so nested predefined searches can join
					// the same relationship more than once independently.
					query.aliasPathSplits(filter, new String[] { path });

				}				
			}
		}
			
		return query;
	}

	public int allRecordsCount(Expression expression)
	{
		// Default -1; subclasses may override this to count the records matching an expression.
		return -1;
	}
	
	/**
	 * This methods can be overriden to provide more efficient way of counting records.
	 * If it's not possible fallbacks to allRecordsRawCount().
	 */
	public int allRecordsCount()
	{
		// Used in the frame title, so every title refresh may run a count query unless a subclass
		// overrides it.
		return allRecordsRawCount();
	}
	
	/**
	 * Returns name of underlying DB entity.
	 */
	protected String getNameOfDbEntity() {
		// Maps object entity names to the database entity names used by the count query. For
		// example, "Tag" becomes "Node" and "Attachment" becomes "Binary".
		return getNameOfEntity().replace("Tag", "Node").replace("Attachment", "Binary");
	}
	
	public String getNameOfEntity() {
		// Looked up through the context's entity resolver, so the name is the mapped Cayenne
		// entity name rather than the Java class name.
		return getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
	}
	
	/**
	 * Determines if raw count ( count on an entity) can be later used in allRecordsCount().
	 * By default it's used for most list views and therefore this method needs to be overriden 
	 * for list views with table model that doesn't represent entity on top level. 
	 */
	protected boolean canUseEntityCountQuery() {
		// Returning false makes allRecordsRawCount fall back to a paged SelectQuery.
		return true;
	}

	/** 
	 * Counts the records using the EntityCount named query when possible.
	 * @deprecated
	 * 
	 * @return total record count in database for our objects
	 */
	@Deprecated
	public int allRecordsRawCount()
	{
		// The EntityCount named query receives the entity name and an optional WHERE clause as
		// template variables, and returns one row with column "C".
		if (canUseEntityCountQuery()) {
			Map variables = new HashMap();
			variables.put("entityName", getNameOfDbEntity());
			
			
			logger.debug("dbEntity:" + getNameOfDbEntity());
			String baseFilter = "";
			
			// The base filter's toString output is inserted into SQL as text, so it is only usable
			// when it renders as valid SQL.
			if (getBaseQueryFilter() != null &&
					/**
					 * TODO: FIXME replace the hardcoded check on entities
					 */
					getObjectClass() != Contact.class && getObjectClass() != Enrolment.class )
				baseFilter = "(" + getBaseQueryFilter().toString() + ")";
			
			if (baseFilter.length() > 0)
			{
				
				// Turns Cayenne's null comparisons into SQL. "!= null" must be replaced before "=
				// null", otherwise "x != null" would become "x !is null"; any remaining "!="
				// becomes "<>".
				baseFilter = (baseFilter.replaceAll("!= null", "is not null").replaceAll("= null", "is null")).
				replaceAll("!=", "<>");
					
				// For example, a base filter "status != null" yields "WHERE (status is not null)".
				variables.put("whereClause", "WHERE " + baseFilter);
			} else {
				variables.put("whereClause", "");
			}
			logger.debug("where : " + variables);
			
			
			NamedQuery query = new NamedQuery("EntityCount", variables);
	
			try {
				List rows = getContext().performQuery(query);
				// The first and only row's "C" value is read as a Number, since the exact numeric
				// type depends on the database driver.
				return ((Number) ((Map) rows.get(0)).get("C")).intValue();
			} catch (Exception e) {
				// A failed count shows an error dialog and counts as 0, so the frame title still
				// renders.
				getFrame().createModalDialog("An error occured while fetching records.");
				return 0;
			}
		} else {
			
			
			// With paging, the result list's size is the match count while objects are resolved
			// only one page at a time.
			SelectQuery query = new SelectQuery(getObjectClass(), getBaseQueryFilter());
			query.setPageSize(1);
			return getContext().performQuery(query).size();
		}		
	}

	/**
	 *
	 * @return the list of total records in our object type, regardless of search
	 *         results or qualifiers.
	 */
	public final List<T> allRecords()
	{
		// Ignores find and tree filters: only the base filter applies, so this is every record the
		// list could ever show.
		SelectQuery query = new SelectQuery(getObjectClass());
		
		if (getBaseQueryFilter() != null) {
			query.andQualifier(getBaseQueryFilter());
		}
		
		List<T> list = getContext().performQuery(query);

		if (list != null)
		{
			return list;
		}
		else
		{
			return Collections.emptyList();
		}
	}

	/**
	 *
	 * @return the list of currently selected records
	 */
	public final List<T> selectedRecords()
	{
		// Despite its name, this returns every row of the current table model, meaning the search
		// results, not the highlighted rows.
		return (getTableModel().getList() != null ? getTableModel().getList()
				: Collections.EMPTY_LIST);

	}

	/**
	 *
	 * @return the count of current search results
	 */
	public final int selectedRecordsCount()
	{
		return getTableModel().getRowCount();
	}

	public final List<T> highlightedRecords(){
		// Without a view, for example during construction, this reports no highlighted records
		// rather than failing.
		return getListView() != null ? getListView().highlightedRecords() : Collections.EMPTY_LIST;
	}	

	public final int highlightedRecordsCount(){
		return highlightedRecords().size();
	}

	public final Class<T> getObjectClass()
	{
		return persistentClass;
	}


	@Override
	public void setFrameTitle(ViewController currentController)
	{
		if (getFrame() != null)
		{
			if (findController != null && findController.getIsDisplayed())
			{
				getFrame().setTitle("Finding " + getPluralEntityName());
			}
			else if (currentController instanceof ListController)
			{
				// For example, "Courses (12 shown of 340)": the shown count comes from the table
				// model, the total from allRecordsCount.
				getFrame().setTitle(getPluralEntityName()+" ("+selectedRecords().size()+" shown of "+allRecordsCount()+")");
			}
		}
	}

	/**
	 * 
	 * @return entityName.list
	 */
	@Override
	public final String getPreferenceIdentifier()
	{
		// Also the key for divider position and column order preferences, so renaming the entity
		// orphans saved layouts.
		return getEntityName() + ".list";
	}

	
	public final OutputList<T> getListView(){
		return getEditView();
	}
	

	@Override
	public final void childEditControllerDisposed(boolean refresh)
	{
		// Clearing the blocker and the open flag together lets loadRecord and newRecord open a new
		// editor again.
		setBlockerController(null);
		setIsEditControllerOpen(false);

		if (refresh)
		{
			// Refreshes every open list controller of the same class, since the edit may change
			// rows shown in other windows too.
			updateLists();
		}

		/**
		 * force the mainframe to be visible
		 */
		getFrame().setVisible(true);

	}



	/**
	 * Loads the object for editing in a new edit controller displayed in an
	 * edit frame
	 *
	 * @param pObject object to edit.
	 * @param myRow integer index of the object in the current list
	 *
	 */
	public void loadRecord(final PersistentObjectI pObject, int myRow) throws Exception {
		// Ignored while a modal find, print or export screen is up.
		if (!canAcceptMouseClicks) {
			return;
		}
		// An object deleted elsewhere cannot be edited; all lists of this type are refreshed so it
		// disappears.
		if(pObject.getPersistenceState() == PersistenceState.DELETED){
			getFrame().createModalDialog("The record you tried to edit has been deleted.");
			updateLists();
			return;
		}
		// Only one editor may be open per list; further double clicks are ignored until
		// childEditControllerDisposed runs.
		if (getBlockerController() != null || this.isEditControllerOpen()) {
			return;
		}		

		// Set before creating the editor so re-entrant clicks during creation are rejected.
		this.setIsEditControllerOpen(true);
		
		// Remembered so the editor can walk to neighbouring rows through nextRecord and
		// previousRecord.
		this.editedRowIndex = myRow;
		EditController nextController = null;

		try {
			nextController = ControllerFactory.createEditController(pObject, this.thisController(), openEditControllerInSheet());
			controllerManager().addController(nextController);
			setBlockerController(nextController);
		} catch (FaultFailureException e) {
			// A fault failure means the row vanished while the editor was being built: the partial
			// controller is disposed and both blocking flags are reset so the list stays usable.
			if(nextController!=null){
				nextController.dispose();
			}
			setIsEditControllerOpen(false);
			if(getBlockerController()!=null){
				setBlockerController(null);
			}
			getFrame().createModalDialog("The record you tried to edit has been deleted.");
			updateLists();
		}
	}

	public boolean openEditControllerInSheet() {
		return false;
	}


	/**
	 * Created lazily and registered as a child, so it shares this controller's lifecycle.
	 */
	public FindController getFindController() {
		if (findController == null) {
			findController = new FindController(this);
			addChild(findController);
		}
		return findController;
	}

	public void findRecord(boolean keyPress)
	{

		if (keyPress)
		{

			// The find screen opens only if not already shown, with clicks blocked while it is up
			// and the quick search text cleared first.
			if (!getFindController().getIsDisplayed())
			{
				// Because the reset comes after showFindScreen returns, clicks stay blocked for as
				// long as that call runs.
				canAcceptMouseClicks = false;
				setQuickSearchText(null);
				getFindController().showFindScreen();
				canAcceptMouseClicks = true;

			}
		}
		else
		{
			String text = getEditView().getTxtSearch().getText();
			logger.debug("Current search text = " + text);
			// An empty string still runs a search, which typically clears the quick search; only
			// null skips it.
			if (text != null)
			{
				setQuickSearchText(text);
				updateList();
			}
		}
	}

	/**
	 * invoke the creation of a new object's edit controller
	 */
	public ViewController newRecord() {
		// Returns null when an editor is already open, so callers must handle a null result.
		if (getBlockerController() != null || this.isEditControllerOpen()) {
			return null;
		}		
		this.setIsEditControllerOpen(true);
		// Creates the edit controller for a new object of the list's class, never in a sheet.
		EditController nextController = ControllerFactory.createEditController(getObjectClass(), this, false);
		controllerManager().addController(nextController);
		setBlockerController(nextController);
		return nextController;
	}	

	public final boolean isLastRecordInCurrentList() {
		// For example, with 5 rows and editedRowIndex 4 this is true, and nextRecord returns null.
		return selectedRecords() != null && editedRowIndex == (selectedRecords().size()-1) ;
	}
	public final boolean isFirstRecordInCurrentList() {
		return editedRowIndex == 0;		
	}
	
	public final T nextRecord() {
		if ( selectedRecords() == null ) {
			return null;
		}		
		// At the end nothing moves and null is returned; otherwise the index advances before the
		// object is read, so repeated calls walk the list.
		if (isLastRecordInCurrentList() ) {
			return null;
		}
		editedRowIndex = editedRowIndex + 1;
		return selectedRecords().get(editedRowIndex);
	}

	public final T previousRecord() {
		if ( selectedRecords() == null ){
			return null;
		}
		// At index 0 nothing moves; otherwise the index steps back by one and that row is
		// returned.
		if ( isFirstRecordInCurrentList() ) {
			return null;
		}

		editedRowIndex = editedRowIndex - 1;
		return selectedRecords().get(editedRowIndex);
	}

	public final PersistentObjectTableColumnModel getTableColumnModel()
	{

		if (tableColumnModel == null)
		{
			// Built once by the subclass; saved column order from preferences is applied on top.
			tableColumnModel = createTableColumnModel();

			Map columns = PreferenceController.getController()
					.getListViewColumns(getPreferenceIdentifier());

			try
			{
				if (columns != null)
				{
					// Marks widths as restored so searchCompleted adjusts only special columns
					// instead of resizing all of them.
					tableColumnModel.setColumnOrder(columns);
					widthsSetFromPreference = true;
				}
			}
			catch (IllegalArgumentException e)
			{
				// stored column order is invalid, overwrite it with the default one
				PreferenceController.getController().setListViewColumns(
						getPreferenceIdentifier(),
						tableColumnModel.getColumnOrder());
			}
		}

		return tableColumnModel;
	}





	/**
	 * Saves the divider position and the column order before disposing.
	 */
	@Override
	public synchronized boolean dispose()
	{
		// Layout is saved only when the connection is alive, a frame exists and frame position
		// saving is enabled.
		if (!controllerManager().isConnectionLost() && hasFrame()
				&& saveFramePosition())
		{
			PreferenceController.getController().setListViewDividerPosition(
					getPreferenceIdentifier(),
					getEditView().getSplitDividerLocation());
			PreferenceController.getController().setListViewColumns(
					getPreferenceIdentifier(), tableColumnModel.getColumnOrder());
		}

		return super.dispose();
	}

	/**
	 * Returns the properties that will be saved for the last search performed.
	 */
	public abstract FindProperties getFindProperties();

	public void print()
	{

		// The print screen appears only when this entity has visible reports; clicks on the list
		// are blocked until showPrintScreen returns.
		if (hasReports() && !getPrintController().getIsDisplayed())
		{
			canAcceptMouseClicks = false;
			getPrintController().showPrintScreen();
			canAcceptMouseClicks = true;
		}
	}

    
    /**
     * TODO: Fine better place for this method...
     */
    public void exportXslt(){
        // Same pattern as print: export opens only when templates exist and the screen is not
        // already shown.
        if(hasExportTemplates() && !getExportController().getIsDisplayed()){
			canAcceptMouseClicks = false;
            getExportController().showExportScreen();
			canAcceptMouseClicks = true;           
        }
    }



	public String getEntityName()
	{

		if (singularEntityName == null)
		{

			String className = persistentClass.getName();

			// Strips the package; lastIndexOf returns -1 for a class with no package, and the
			// whole name is then kept.
			int index = className.lastIndexOf(".");

			className = (index < 0 ? className : className
					.substring(index + 1));

			StringBuffer sb = new StringBuffer();

			for (int i = 0, size = className.length(); i < size; i++)
			{
				char nextChar = className.charAt(i);

				// Each uppercase letter starts a new word. For example, "CourseClass" becomes
				// "Course Class" and "SavedFind" becomes "Saved Find".
				if (i == 0 || Character.isUpperCase(nextChar))
				{
					if (i != 0)
					{
						sb.append(" ");
					}

					sb.append(Character.toUpperCase(nextChar));
				}
				else
				{
					sb.append(Character.toLowerCase(nextChar));
				}

			}

			singularEntityName = sb.toString();
		}

		return singularEntityName;
	}

	public String getPluralEntityName()
	{
		if (pluralEntityName == null)
		{
			StringBuffer sb = new StringBuffer(getEntityName());

			// A trailing "y" becomes "ies", otherwise "s" is added; for example, "Category" gives
			// "Categories" and "Course" gives "Courses".
			if (sb.toString().endsWith("y"))
			{
				sb.replace(sb.length() - 1, sb.length(), "ies");
			}
			else
			{
				sb.append("s");
			}

			pluralEntityName = sb.toString();
		}

		return pluralEntityName;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{

		if (!canAcceptMouseClicks) {
			return;
		}
		// Foxtrot's Worker.post runs the job off the event thread while keeping the UI responsive,
		// and returns when the job finishes.
		Worker.post(new Job()
		{
			public Object run()
			{
		        if (e.getActionCommand().equals(ACTION_NEW))
		        {

		        } 
		        else if (e.getActionCommand().equals(ACTION_FIND))
		        {
		            
		        }
		        else if (e.getActionCommand().equals(ACTION_FIND_ALL))
		        {
		        	// Find All clears the find screen's lines and the find filter; tree and base
		        	// filters remain in effect.
		        	if( getFindController()!=null){
		        		getFindController().removeAllSearchLines();
		        	}
		        	setFindFilter(null);
		            updateList();
		        }
		        else if ("manage_find".equals(e.getActionCommand()))
		        {
		        	new ManageSavedFindController(thisController());
		        }
		        else if ("save_find".equals(e.getActionCommand()))
		        {
		        	new SaveFindController(thisController(), getFindController().createExpressionForSavedFind());
		        }
		        /**
		         * implement the saved find functionality 
		         * TODO:: consider improving so the linkage is a bit 
		         * more elegant
		         */
		        else if (e.getActionCommand().startsWith("savedFind:"))
		        {

		        	try {
			        	// Saved find items use the command "savedFind:" followed by the name, for
			        	// example "savedFind:Active" gives "Active".
			        	String findName = e.getActionCommand().replaceFirst("savedFind:","");
			        	SavedFind savedFind = getFindController().getSavedFind(findName);

			        	getFindController().setSavedFind(savedFind);
			        	getFindController().updateExpression();
			        	updateList();
		        	}
		        	catch (Exception e1) {
		        		logger.error("The saved find cannot be restored",e1);
		        	}
		        }
		        else if (e.getActionCommand().equals(ACTION_PRINT))
		        {
		            
		        }
		        
		        else if (e.getActionCommand().equals(ACTION_DELETE))
		        {

		        } 
		        else if (e.getActionCommand().equals(ACTION_COG))
		        {
					// The event source is the cog button, used as the anchor for the popup.
					JComponent contextComponent = (JComponent) e.getSource();
										
					PopupMenu gearPopup = new PopupMenu(getFrame());
		            
		            for (JMenuItem menuItem : getCogMenuItems()) {
		            	
		            	// A null entry in getCogMenuItems stands for a separator.
		            	if (menuItem == null){
		            		gearPopup.addSeparator();
		            	}else{
		            		menuItem.setFont(StyleManager.PopupMenuFont);
		            		gearPopup.add(menuItem);
		            	}
		            	
		            }
					// Shown at x 0 and at the component's height, so the menu drops directly below
					// the button.
					gearPopup.show(contextComponent, 0, contextComponent.getHeight());
		            

		        } 
				return null;
			}
		});
		
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{

		// Sorting by column reruns the whole query, since orderings are part of the SelectQuery
		// rather than applied in memory.
		if (evt.getPropertyName().equals("sortOrderChanged"))
		{
			updateList();
		}
		else if (evt.getPropertyName().equals("selectionChanged"))
		{
			listSelectionChanged();
		} else if (evt.getPropertyName().equals("node_right_clicked"))
	    {
	        PopupMenu popup = new PopupMenu(getFrame());
	        
	        // The tree packs the clicked node into the new value and the MouseEvent into the old
	        // value of this event.
	        ListViewTreeNode node = (ListViewTreeNode) evt.getNewValue();
	        MouseEvent e = (MouseEvent) evt.getOldValue();
	        ListViewTreeNode.ListViewTreeNodeModel nodeModel = (ListViewTreeNode.ListViewTreeNodeModel) node.getUserObject();
	        Tag tag = (Tag) nodeModel.getPersistentObject();
	        
	        // Tag actions are offered only when rows are highlighted; each action is built over
	        // the highlighted list as it is at the time of the click.
	        if (highlightedRecordsCount() > 0)
	        {
	            MassTagAction action = new MassTagAction<T>("Add this tag to "+highlightedRecordsCount()+" highlighted records", getKeyCode(), tag, highlightedRecords(), true, this);
	            MassTagAction action2 = new MassTagAction<T>("Remove this tag from "+highlightedRecordsCount()+" highlighted records", getKeyCode(), tag, highlightedRecords(), false, this);
	            JMenuItem menu1 = new JMenuItem(action); 
	            JMenuItem menu2 = new JMenuItem(action2);
	            
	            menu1.setFont(StyleManager.LabelFont);
	            menu2.setFont(StyleManager.LabelFont);
	            
	            popup.add(menu1);
	            popup.add(menu2);
	        }
	            
	        // With nothing added the popup is not shown at all, so a right-click with no
	        // highlighted rows does nothing.
	        if (popup.getSubElements().length > 0)
	            popup.show((Component) e.getSource(), (int) e.getPoint().getX(), (int) e.getPoint().getY());
	        
	    }
	}


	@Override
	public ListController<T> thisController() {
		return (ListController<T>) super.thisController();
	}


	@Override
	public OutputList<T> getEditView() {
		return (OutputList<T>) super.getEditView();
	}

	public void listSelectionChanged()
	{
		// Delete is enabled only for exactly one highlighted row when deletion is allowed.
		if (canDeleteHighlightedRecords())
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_DELETE, 4));
		}
		else
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_DELETE, 1));
		}
	}



	@Override
	public void refreshCustomComponents() {
		super.refreshCustomComponents();

		// Unlike the constructor, this also raises New back to level 4, so rights granted later
		// take effect.
		if (!isCanCreate())
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_NEW, 
					1));
		}
		else
		{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_NEW, 
					4));
		}
				
		// Cog level is recomputed because subclasses may return different menu items as state
		// changes.
		if (getCogMenuItems().size() == 0){
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_COG, 0));
		}else{
			fireEvent(new AccessRightsChangeEvent(this, ListController.ACTION_COG, 4));
		}		
		
		listSelectionChanged();

	}

	/**
	 * Return list of JRXML entity names that are used for querying
	 * and menu listing for export templates.
	 */
	public List<String> getExportTemplateEntities() {
		// Defaults to the list's own entity name; subclasses may add related entities.
		String entity = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		if (entity != null) {
			return Arrays.asList(entity);
		} else {
			return Collections.emptyList();
		}
	}
	/**
	 * Return list of JRXML entity names that are used for querying
	 * and menu listing for reports.
	 */
	public List<String> getReportableEntities() {
		return Collections.emptyList();
	}

	
	@Override
	public ExportTemplate[] getExportTemplateList()
	{

		// An empty list stays when there is no qualifier, giving an empty array rather than a
		// query for all templates.
		List templateList = new ArrayList();
		Expression qualifier = null;

		/**
		 * check the value of the entity to decide on valid selection columns
		 * for each entity at main class
		 */
		qualifier = getExportTemplateQualifier();	
		// A null qualifier only arises when getExportTemplateEntities is empty.
		if (qualifier != null) {
			SelectQuery query = new SelectQuery(ExportTemplate.class, qualifier);

			templateList = getContext().performQuery(query);
		}
		return (ExportTemplate[]) templateList.toArray(new ExportTemplate[templateList.size()]);
	}
	
	@Override
	public Report[] getReportList()
	{
		List reports = new ArrayList();
		Expression qualifier = null;

		/**
		 * check the value of the entity to decide on valid selection columns
		 * for each entity at main class
		 */
		qualifier = getReportsQualifier();	
		// With the default empty reportable entities the qualifier is null and no reports are
		// listed.
		if (qualifier != null) {
			SelectQuery query = new SelectQuery(ish.oncourse.cayenne.Report.class, qualifier);
			List<ish.oncourse.cayenne.Report> templateList = getContext().performQuery(query);
			
			for (ish.oncourse.cayenne.Report rt : templateList) {
				// Each stored report row is wrapped as a ReportDataSource for the print
				// controller.
				reports.add(new ReportDataSource(rt));
			}
		}
		return (Report[]) reports.toArray(new Report[reports.size()]);
	}


	/**
	 * Returns the qualifier matching the export templates of this list's entities.
	 */
	public Expression getExportTemplateQualifier() {
		Expression exportTemplateQualifier = null;
		for(String et : getExportTemplateEntities()){
			// Entities are joined with OR. For example, "Contact" and "Tag" give entity =
			// "Contact" OR entity = "Tag"; no entities give null.
			Expression exportTemplateForEntityQualifier = ExpressionFactory.matchExp("entity", et);
			exportTemplateQualifier = exportTemplateQualifier == null ? 
			exportTemplateForEntityQualifier : exportTemplateQualifier.orExp(exportTemplateForEntityQualifier); 
		}
		
		return exportTemplateQualifier;
	}

	/**
	 * Returns the qualifier matching the visible reports of this list's entities.
	 */
	public Expression getReportsQualifier()
	{
		Expression reportsQualifier = null;
		for(String et : getReportableEntities()){
			// Matches the exact entity or any dotted sub-entity, and only visible reports: (entity
			// = "X" OR entity like "X.%") AND isVisible = 1.
			Expression exportTemplateForEntityQualifier = ExpressionFactory.matchExp("entity", et).
					orExp(ExpressionFactory.likeExp("entity", et+".%")).andExp(ExpressionFactory.matchExp("isVisible", Integer.valueOf(1)));
			reportsQualifier = reportsQualifier == null ? 
			exportTemplateForEntityQualifier : reportsQualifier.orExp(exportTemplateForEntityQualifier); 
		}
		
		return reportsQualifier;
	}

	public boolean hasExportTemplates()
	{
		if (hasExportTemplates == null)
		{
			// Set to false before querying so a failed query or a null qualifier leaves a cached
			// false rather than retrying.
			hasExportTemplates = Boolean.FALSE;
			Expression exportTemplateQualifier  = getExportTemplateQualifier();
			if (exportTemplateQualifier != null) {
				String dbEntity = getContext().getEntityResolver().lookupObjEntity(ExportTemplate.class).getName();
				Map variables = new HashMap();
				variables.put("entityName", dbEntity);
				// Double quotes from Cayenne's string rendering become single quotes, which SQL
				// uses for string literals inside the WHERE clause.
				String strQualifer = exportTemplateQualifier.toString().replaceAll("\"", "'");
				logger.debug("export template qualifier:"+strQualifer);
				variables.put("whereClause", "WHERE " + strQualifer);

				NamedQuery query = new NamedQuery("EntityCount", variables);
				try {
					List rows = getContext().performQuery(query);
					// Only the count matters: any positive "C" value marks templates as present.
					Number count = ((Number) ((Map) rows.get(0)).get("C"));
					logger.debug("Export template for "+persistentClass+": " + count);
					if (count.intValue() > 0) {
						hasExportTemplates = Boolean.TRUE;
					}
				} catch (Exception e) {
					logger.debug("failed to get export template count for entity:"+persistentClass,e);
				}
			}
			logger.debug("No export templates found for:"+persistentClass);
		}
		return hasExportTemplates.booleanValue();
	}


	public boolean hasReports()
	{
		if (hasReports == null)
		{
			// Same caching and count logic as hasExportTemplates, against the report entity.
			hasReports = Boolean.FALSE;
			Expression reportsQualifier  = getReportsQualifier();
			if (reportsQualifier != null) {
				String dbEntity = getContext().getEntityResolver().lookupObjEntity(ish.oncourse.cayenne.Report.class).getName();
				Map variables = new HashMap();
				variables.put("entityName", dbEntity);
				String strQualifer = reportsQualifier.toString().replaceAll("\"", "'");
				logger.debug("reports qualifier:"+strQualifer);
				variables.put("whereClause", "WHERE " + strQualifer);

				NamedQuery query = new NamedQuery("EntityCount", variables);
				try {
					List rows = getContext().performQuery(query);
					Number count = ((Number) ((Map) rows.get(0)).get("C"));
					logger.debug("Reports for "+persistentClass+": " + count);
					if (count.intValue() > 0) {
						hasReports = Boolean.TRUE;
					}
				} catch (Exception e) {
					logger.debug("failed to get reports count for entity:"+persistentClass,e);
				}
			}
			logger.debug("No reports found for:"+persistentClass);
		}
		return hasReports.booleanValue();
	}
	
	/**
	 * Default has no items, which makes the constructor set the cog action to level 0.
	 */
	public List<JMenuItem> getCogMenuItems() {
		return Collections.emptyList();
	}

	public PrintController getPrintController()
	{

		if (printController == null)
		{
			// Created lazily; unlike the find controller it is not registered as a child.
			printController = new PrintController(this);
			logger.debug("printController created");
		}

		return printController;
	}
	

    public ExportController getExportController()
    {

            if (exportController == null)
            {
            	exportController = new ExportController(this);
                logger.debug("ExportController created");
            }

            return exportController;
    }
    

	public boolean isCanCreate()
	{
		return canCreate;
	}

	public boolean isCanEdit()
	{
		return canEdit;
	}

	public boolean isCanDelete()
	{
		return canDelete;
	}
	
	public void handleDeleteDenyException(ValidationResult result, PersistentObject po){
		// Failure recorded against the key "this_object" with a fixed message, so deleteRecord
		// shows it as the reason.
		result.addFailure(ValidationFailure.validationFailure(po, "this_object", "Immutable relationships have been formed from this record."));
	}
	
	/**
	 * Validates, confirms and deletes the given record.
	 * 
	 * @param myDeletedObject the record to delete
	 * @return true if the record was deleted
	 */
	public boolean deleteRecord(PersistentObjectI myDeletedObject)
	{

		logger.debug("attemping to delete "+myDeletedObject);
		
		// The object is copied into a new dedicated context so that a rejected or cancelled delete
		// can be rolled back without touching the shared context.
		PersistentObject pObj  = (PersistentObject)ContextManager.getNewDedicatedContext().localObject(myDeletedObject);
		
		if(pObj == null){ 
			return false;
		} 
		// Without a context nothing can be deleted or committed, so false is returned.
		if (pObj.getObjectContext() == null){
			return false;
		}
		
		ValidationResult failure = new ValidationResult();

		ObjectContext context = pObj.getObjectContext();

		// Validation runs before the delete; a DeleteDenyException from Cayenne's delete rules is
		// turned into a validation failure instead of propagating.
		if ( pObj.canBeDeletedFromDatabase() ){
			try {
				pObj.validateForDelete(failure);
				if (!failure.hasFailures()) {
					context.deleteObject(pObj);
				}
			} catch (DeleteDenyException ex) {
				logger.debug("Delete deny.", ex);
				handleDeleteDenyException(failure, pObj);
			}
			
			logger.debug("delete failures:"+failure.hasFailures());
		} else {
			failure.addFailure(ValidationFailure.validationFailure(pObj, "this_object", "The record can never be deleted."));
		}
		
		/**
		 * DELETION FAILS 
		 */
		if (failure.hasFailures()) {
			// Only the first failure's message is shown, and the dedicated context is rolled back
			// so no partial delete remains.
			logger.debug("Validation error: will rollback delete record.");
			getFrame().createModalDialog("You cannot delete this record.<br>" + ((ValidationFailure) failure.getFailures().get(0)).getError());
			context.rollbackChanges();
			return false;
		}
		
		// The user confirms with Delete or Cancel; the code treats answer 1 as delete and 2 as
		// cancel.
		int ans = getFrame().createModalDialog(
				"You are about to delete a record. This cannot be undone.",
				2,
				new String[] {"Delete", "Cancel"});

		// Cancel rolls back the delete already registered in the dedicated context.
		if (ans == 2) {
			logger.debug("Rollback delete record.");
			context.rollbackChanges();
			return false;
		} else if (ans == 1) {
			logger.debug("Perform delete record.");
			
			prepareForDelete(pObj);
			
			context.commitChanges();
			updateLists();
			refreshCustomComponents();

			return true;
		} else {

			logger.error("Either the confirm delete dialog failed to show or returned unknown choice:" + ans);
			return false;
		}
	}
	
	/**
	 * Callback method, executed before deleting an object.
	 * @param po PersistentObject which will be deleted
	 */
	protected void prepareForDelete(PersistentObject po) {}
	

	private void updateLists()
	{

		// Looks up every open controller of this exact runtime class, including this one.
		Iterator i = controllerManager().getListControllersOfType(this.getClass()).iterator();

		while (i.hasNext())
		{

			ListController nextController = (ListController) i.next();
			nextController.updateList();
		}
	}
	
    
    /**
     * Override this event is you need to receive list update events
     * and the current user has selected a different record subset
     * based on her table selection or browser's table masters selection
     * 
     * @param ids updated list of records
     */
    public void recordSelectionChanged(List<T> ids) {
    }
    
    
    /**
     * Builds the New, Delete, Print, Export, Find and Edit actions, fires the New and Delete
     * actions to the view, adds menu items to CommonFrame menus and authorizes the current user.
     * Subclasses call it from their initActions with their key code.
     */
    protected void initActions(KeyCode keyCode) {
    	this.keyCode = keyCode;
        
        final OutputList editView = getEditView();
        
        // new must be present
        CreateAction newAction = new CreateAction("New "+ getEntityName(), keyCode);
        // Each action gets a key code and a numeric mask that checks it against the user's
        // permissions.
        newAction.setMask(2);
        newAction.setActionStrategy(new IActionStrategy() {
			public void execute(EventObject source) {
	            ListController.this.newRecord();
			}
		});		        
        this.fireEvent(new CustomPropertyChangeEvent(this, ListController.ACTION_NEW, "action_changed", newAction));
        
        PermissibleAction deleteAction = new DeleteAction("Delete", keyCode);
        deleteAction.setMask(8);
        deleteAction.setActionStrategy(new IActionStrategy() {
			public void execute(EventObject source) {
				ListController.this.deleteRecord(ListController.this.getEditView().getRowSelected());	       
			}
		});
        
        // Delete requires both the constructor flag and the user's permission for mask 8, the same
        // mask as the delete action.
        canDelete = canDelete && LoginController.getCurrentUser().can(keyCode, 8);
        
        this.fireEvent(new CustomPropertyChangeEvent(this, ListController.ACTION_DELETE, "action_changed", deleteAction));
        
        PrintAction printAction = new PrintAction("Print", keyCode);
        printAction.setMask(16);
        printAction.setActionStrategy(new IActionStrategy() {
			public void execute(EventObject source) {
				ListController.this.print();
			}
		});
        
        // Bound to the menu shortcut key plus P.
        printAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, CommonFrame.MENU_MASK));

        
        PermissibleAction exportAction = null;
        // The export action exists only when templates exist; otherwise the menu gets a separator
        // and no item.
        if (hasExportTemplates()) {
            logger.debug("adding export menu for "+getPluralEntityName());
        	exportAction = new ExportAction("Export " + getPluralEntityName(), keyCode);
        	exportAction.setMask(1);
        	exportAction.setActionStrategy(new IActionStrategy() {
        		public void execute(EventObject source) {
        			ListController.this.exportXslt();
        		}
        	});
        }
 
        SearchAction searchAction = new SearchAction("Find", keyCode);
        searchAction.setMask(1);       
        searchAction.setActionStrategy(new IActionStrategy() {
			public void execute(EventObject source) {
				// Triggers from the search field or the tree run a quick search; any other source,
				// such as the menu or shortcut, opens the full find screen.
				boolean createNew = !(source.getSource() instanceof ListViewSearchField) && !(source.getSource() instanceof JTree);
				ListController.this.findRecord(createNew);
			}
        });
        searchAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, CommonFrame.MENU_MASK));

        // The view gets the action so its search field triggers it.
        editView.setSearchAction(searchAction);


        // The edit action belongs to the view; here it only gets its name, key code and mask.
        PermissibleAction editAction = editView.getEditAction();
        editAction.setName("Edit " + getEntityName());
        editAction.setKeyCode(keyCode);
        editAction.setMask(1);
        
        // Menu items are added only for CommonFrame windows; other frames get the actions only
        // through the fired events and the view.
        if (getFrame() instanceof CommonFrame) {
        	// search menu item
            ((CommonFrame)getFrame()).getEditMenu().add(new JSeparator());            
            ((CommonFrame)getFrame()).getEditMenu().add(new JMenuItem(searchAction));            
            
            // print menu item
            ((CommonFrame)getFrame()).getFileMenu().add(new JSeparator());
            ((CommonFrame)getFrame()).getFileMenu().add(new JMenuItem(printAction));
        	
            // export menu item
            ((CommonFrame)getFrame()).getImportExportMenu().add(new JSeparator());
        	if (exportAction != null) {
        		((CommonFrame)getFrame()).getImportExportMenu().add(new JMenuItem(exportAction));
        	}
        }
        

		/**
		 * Authorize the current user. Normally, the authorize method only needs
		 * to be called once per user session. However, we may want to change
		 * user permission dynamically and so we run through the user
		 * authorization process after user takes login screen.
		 */
		AuthorizationQueue.authorize(LoginController.getCurrentUser());
        
        
    }
    
    /**
     * Subclasses implement this, normally by calling initActions with their key code.
     */
    protected abstract void initActions();

	public void setTableModel(PersistentObjectTableModel<T> tableModel) {
		this.tableModel = tableModel;
	}

	public PersistentObjectTableModel<T> getTableModel() {
		if (tableModel == null){			
			// Created lazily from the column model, so getTableColumnModel must be usable when
			// this first runs.
			tableModel = new PersistentObjectTableModel<T>(this, getTableColumnModel());
		}
		return tableModel;
	}


	public List<? extends PrintableObject>  traverseRecords(List<? extends PrintableObject>  list, ish.oncourse.cayenne.Report report) {
		// Default returns the list unchanged; subclasses may reorder or expand records for a given
		// report.
		return list;
	}
	
	/**
	 * Collects tags that have related objects of this list's type, then walks each leaf up to its
	 * root and groups tags by depth in the local map.
	 */
	public void getNodes() {

		SelectQuery tagQuery = new SelectQuery(Tag.class);
		List<Tag> tags = getContext().performQuery(tagQuery);

		List<Tag> tagObjects = new ArrayList<Tag>();

		Class tagClass = persistentClass;

		for (Tag tag : tags) {
			// Only tags used on this entity type are kept; their leaves start the walk to the
			// root.
			if (Tag.hasRelatedObjectsOfType(tag, tagClass)) {
				tagObjects.add(tag);
			}
		}

		Map<Integer, List<Tag>> map = new HashMap<Integer, List<Tag>>();
		Map rawPath = new HashMap();

		for (Tag tag : tagObjects) {

			// rawPath index 0 holds the leaf and index i holds the root after the walk.
			if (tag.isLeaf()) {
				rawPath.put(0, tag);
				int i = 1;
				Tag parent = tag.getParentTag();
				do {
					if (!parent.isRoot()) {
						rawPath.put(i, parent);
						parent = parent.getParentTag();
					}
					i++;
				} while (!parent.isRoot());

				rawPath.put(i, parent);

				// Level j takes rawPath(i - j), so level 0 holds roots and deeper levels hold tags
				// further down; duplicates at a level are skipped.
				for (int j = 0; j < i + 1; j++) {

					if (map.get(j) == null) {
						List<Tag> tagList = new ArrayList<Tag>();
						tagList.add((Tag) rawPath.get(i - j));
						map.put(j, tagList);
					}

					else {
						Tag newtag = (Tag) rawPath.get(i - j);
						List<Tag> tagList = map.get(j);
						Boolean duplicatetag = false;
						for (Tag tag1 : tagList) {
							if (tag1.equals(newtag)) {
								duplicatetag = true;
							}
						}
						if (!duplicatetag) {
							tagList.add(newtag);
						}
					}

				}

			}

		}

	}



	/**
	 * Returns combined list of the private saved finds for currently logged
	 * in {@link SystemUser} and saved find that are not private but was saved
	 * for the same entity (eg. Contact).
	 */
	public List<SavedFind> getCombinedSavedFinds(){
		// Merges private and shared saved finds, with private ones first so they win name clashes.
		// For example, private "A" and shared "A" and "B" give private "A" and shared "B".
		List<SavedFind> privateSavedFinds = getPrivateSavedFinds();
		List<SavedFind> savedFinds = getSavedFinds();

		if(privateSavedFinds == null){
			privateSavedFinds = new ArrayList<SavedFind>();
		}
		if(savedFinds == null){
			savedFinds = new ArrayList<SavedFind>();
		}
		Set<String> addedNames = new HashSet<String>(privateSavedFinds.size());
		List<SavedFind> combinedList = new ArrayList<SavedFind>(savedFinds.size()+privateSavedFinds.size());
		// Names of private finds are recorded so shared finds with the same name are dropped.
		for(SavedFind sf:privateSavedFinds){
			combinedList.add(sf);
			addedNames.add(sf.getName());
		}
		// Shared finds are also added to the name set, which also drops repeated names within the
		// shared list.
		for(SavedFind sf:savedFinds){
			if(!addedNames.contains(sf.getName())){
				combinedList.add(sf);
				addedNames.add(sf.getName());
			}
		}

		(new Ordering("modifiedOn", SortOrder.DESCENDING)).orderList(combinedList);

		// The combined list is sorted in memory, newest modified first.
		return combinedList;
	}


	/**
	 * @return all saved finds apply to this entity type
	 */
	public List<SavedFind> getSavedFinds() {

		Ordering ordering = new Ordering("modifiedOn", SortOrder.DESCENDING);

		// Finds are keyed by the spaced entity name, for example "Course Class", so they follow
		// getEntityName.
		Expression nameExpression = ExpressionFactory.matchExp("tableName", getEntityName());

		Expression qualifier = nameExpression.andExp(ExpressionFactory.matchExp("systemUser", LoginController.getCurrentUser()) );

		SelectQuery query = new SelectQuery(SavedFind.class, qualifier);
		query.addOrdering(ordering);
		query.setCacheGroups(new String[]{(new SavedFind()).defaultCacheKeyForEntity()});


		// The returned list holds finds with no owning user, meaning those shared by all users for
		// this entity.
		qualifier = nameExpression.andExp(ExpressionFactory.matchExp("systemUser", null));
		query = new SelectQuery(SavedFind.class, qualifier);
		query.addOrdering(ordering);
		List<SavedFind> allFinds =  getContext().performQuery(query);

		return allFinds;

	}

	

	/**
	 * @return all saved finds where user_ID = loggedUser
	 */
	public List<SavedFind> getPrivateSavedFinds()
	{

		Ordering ordering = new Ordering("modifiedOn", SortOrder.DESCENDING);

		//only show savedfinds for the current entity set
		Expression nameExpression = ExpressionFactory.matchExp("tableName", getEntityName());

		// Filters the current user's own finds in memory by entity name instead of running a
		// query.
		List<SavedFind>privateSavedFindList = nameExpression.filterObjects(LoginController.getCurrentUser().getSavedFinds());
		ordering.orderList(privateSavedFindList);
		return privateSavedFindList;

	}



	public String getReportTitleForReport(PrintController printController)
	{
		return null;
	}
	
    @Override
    public KeyCode getKeyCode() {    	
    	return keyCode;
    }


	/**
	 * Subclasses fill this map; getListQualifierForNode reads it to build tag filters.
	 */
	public final Map<Class<? extends Taggable>, String> getTaggableTypes() {

		if (taggableListEntries == null) {
			taggableListEntries = new HashMap<Class<? extends Taggable>, String>();
		}

		return taggableListEntries;
	}


	protected void setIsEditControllerOpen(boolean isEditControllerOpen) {
		this.isEditControllerOpen = isEditControllerOpen;
	}


	protected boolean isEditControllerOpen() {
		return isEditControllerOpen;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void searchStarted(ThreadedSearchEvent e) {

		// Shows the progress indicator for the duration of the search thread.
		getEditView().getProgressInicator().setVisible(true);

	}

	/**
	 * {@inheritDoc}
	 */
	public void searchCompleted(ThreadedSearchEvent e) {
		getEditView().getProgressInicator().setVisible(false);
		
		/**
		 * adjust columns only if we don't have widths set from
		 * preference
		 */
		if (!widthsSetFromPreference && !widthsAdjusted) {
			// Column widths are adjusted once per controller: fully when no saved widths exist, or
			// only special columns when they were restored.
			getEditView().adjustColumns();
			widthsAdjusted = true;
		}
		// With saved widths, only special columns are adjusted, keeping the user's stored layout.
		if (widthsSetFromPreference && !widthsAdjusted) {
			getEditView().adjustSpecialColumns();
			widthsAdjusted = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void searchTerminated(ThreadedSearchEvent e) {
		getEditView().getProgressInicator().setVisible(false);
		// A terminated search still sizes columns once when there are no saved widths, but never
		// adjusts special columns.
		if (!widthsSetFromPreference && !widthsAdjusted) {
			getEditView().adjustColumns();
			widthsAdjusted = true;
		}
		
	}

	
	/**
	 * define the keys for this controller's tree view
	 * 
	 * @param key
	 */
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomDisplayNodesForKey(String key){
		return Collections.emptyList();
	}
	
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys(){
		return Collections.emptyList();
	}


/**
 *  return the cayenne configuration page size to use in 
 *  the ThreadedSearch model execution.
 */
public int getPageSize() {
	// Reads the public static FETCH_PAGE_SIZE of 40, so changing that field affects all lists;
	// subclasses can override this per list.
	return FETCH_PAGE_SIZE;
}


protected void initNewTableModel() {
	// Each search gets a fresh model built on the shared column model; updateList depends on this
	// to replace newModel before starting.
	newModel = new PersistentObjectTableModel<T>(thisController(), getTableColumnModel());
}


/**
 * Keys are dotted paths and values the alias names; getSearchQuery reads them on every query
 * build.
 */
public void setAliasesMap(Map<String, List<String>> fetchesMap) {
	this.aliasesMap = fetchesMap;
}


public Map<String, List<String>> getAliasesMap() {
	return aliasesMap;
}



}
