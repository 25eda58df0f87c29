/*
 * Runs the advanced find sheet for a list screen whose parent controller must be a ListController.
 * It keeps one FindLineController per search row and turns their expressions into query filters on
 * that parent. showFindScreen opens the sheet with at least one row. findRecord builds the filters
 * through updateExpression, closes the sheet and reloads the parent list, while cancelFind clears
 * the filter and reloads. Rows that share the same dotted relationship path get separate aliases
 * and are combined apart from plain rows. getSavedFinds lists saved finds in the cog menu and
 * fills the map that later menu actions look up, and setSavedFind rebuilds the rows from one saved
 * find.
 */
package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.FindView;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.view.FindProperties;
import ish.view.StyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;

/**
 * FindController show search panel, contains list of FindlineController's to
 * control individual line, construct expression and assign our filter to
 * listcontroller
 * 
 */
public class FindController extends ViewController {
	private static final Logger logger = Logger.getLogger(FindController.class);

	public static final String ACTION_FIND = "find_action"; 
	public static final String ACTION_CANCEL="cancel_action";
	public static final String ACTION_COG="find_cog_action";
	public static final String ACTION_ADDLINE="addLine_action";
	
	public static final String SPECIAL_ACTION_SAVE_FIND="save_find";
	public static final String SPECIAL_ACTION_MANAGE_FIND="manage_find";
	/**
	 * Prefix of the action command of each saved-find menu item; the item's primary key follows
	 * it, and actionPerformed strips the prefix again.
	 */
	public static final String SPECIAL_ACTION_SAVED_FIND="savedFind:";
	
	public static final String QUERY_OPERATOR="queryOperator";
	
	
	// contains all the search lines, which are controllers.
	Vector<FindLineController> searchlines = new Vector<FindLineController>();
	
	// saved finds keyed by their primary key
	public Map<String,SavedFind> savedFindsMap; 

	
	/**
	 * Set when the sheet is shown and cleared by dispose, findRecord and cancelFind.
	 */
	private boolean isDisplayed = false;


	/**
	 * constructor
	 * 
	 * @param parent uses the parent's context
	 */
	public FindController(ViewController parent) {
		super(parent,false,parent.getContext());
		// Defaults the operator to the first entry of the choices map, so that map must not be
		// empty; it is set before init builds the view.
		setValueForKey(QUERY_OPERATOR, CommonExpressionFactory.getQueryOperatorChoices().values().iterator().next() );
		init();
	}

	public Map<String,?> getChoicesForKey(String key) {
		if (QUERY_OPERATOR.equals(key) ) {
			return CommonExpressionFactory.getQueryOperatorChoices();
		}
		return super.getChoicesForKey(key);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	public void init() {
		// set to find view
		setViewPanel(new FindView(this), "CONTROL_PANEL_NONE");
		super.init();
	}

	public void showFindScreen() {
		setFrameTitle(this);
		// Guarantees the sheet never opens with no rows.
		if (searchlines.size() == 0)
		{
			addNewSearchLine(null);
		}
		getFrame().createSheet(getEditView());
		isDisplayed = true;
		setDefaultButton();

	}

	public void setDefaultButton()
	{
		fireEvent(new CustomPropertyChangeEvent(this,
				FindController.ACTION_FIND,
				"default_button_changed", getFrame()));
	}
	
	public boolean getIsDisplayed() {
		return isDisplayed;
	}

	public boolean dispose() {   
		getFrame().removeSheet();
		isDisplayed = false;
		
		return super.dispose();
	}

	/**
	 * 
	 * @return returns FindProperties associated with List Controller
	 */
	public FindProperties getFindProperties() {
		return ((ListController) getParentController()).getFindProperties();
	}



	/**
	 * Adds new line to find view based on @exp parameter
	 * 
	 * @param exp
	 * @return a controller that contains the new findlineview
	 */
	public FindLineController addNewSearchLine(ExpressionLine exp) {
		// The row's view is added to the FindView and the controller to searchlines together;
		// removeSearchLine undoes both, so the two stay in step.
		final FindLineController f = new FindLineController(this,exp);
		
		getFindView().addSearchLine(f.getEditView());
		searchlines.add(f);
		
		updateRemoveButton();
		
		// Validation of the frame is deferred to the event thread, so the added row is laid out
		// after the current event finishes.
		SwingUtilities.invokeLater(new Runnable(){public void run() {getFrame().validate();}});

		return f;
	}

	/**
	 * Updates the find button label: "Find All" when there are no search lines,
	 * "Find" otherwise
	 * 
	 */
	private void updateRemoveButton() {
		if (searchlines.size() == 0)
		{
			fireEvent(new CustomPropertyChangeEvent(this,ACTION_FIND,"label_changed","Find All"));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this,ACTION_FIND,"label_changed","Find"));
		}
	}

	/**
	 * removes search line and disposes the removed controller
	 * 
	 * @param l
	 */
	public void removeSearchLine(FindLineController l) {
		// The removed row is disposed and validation is rerun, so the Find button and the Save
		// item reflect the remaining rows.
		getFindView().removeSearchLine(l.getEditView());
		searchlines.remove(l);		
		l.dispose();
		updateRemoveButton();
		processValidation();
	}

	/**
	 * removes all search lines
	 * uses reverse iteration to remove out of sequence 
	 */
	public void removeAllSearchLines() {
		// removeSearchLine shrinks searchlines, so counting down keeps each index valid. With
		// three rows, counting up would remove index 0 and then index 1, which by then is the old
		// third row, and the second row would stay.
		for (int i=searchlines.size()-1;i>=0;i--) {
			removeSearchLine(searchlines.get(i));
		}
	}
	
	/**
	 * Construct Expression Objects from the search lines and add them as query
	 * filters to the listcontroller.
	 * 
	 */
	public void updateExpression() {
		// Every filter built below is combined with this operator.
		Integer key = 
			(Integer) getValueForKey(QUERY_OPERATOR);
		
		((ListController) getParentController()).setFindFilter(null);

		// First pass. Each row is compared only with the rows after it, because it is removed from
		// all before its inner loop. Rows that share a property containing a dot are grouped in
		// aliases under that property.
		Iterator i = searchlines.iterator();
		Object o;
		Vector<FindLineController> all = new Vector<FindLineController>();
		all.addAll(searchlines);
		
		Map<String,ArrayList<Object>> aliases = new HashMap<String,ArrayList<Object>>();
		FindLineController l2;
		Object prop2;
		while (i.hasNext()) {
			o = i.next();
			if (o instanceof FindLineController) {
				FindLineController l = (FindLineController) o;
				
				all.remove(l);
				
				Iterator i2 = all.iterator();
				while (i2.hasNext()) {
					o = i2.next();
					if (o instanceof FindLineController) {
						l2 = (FindLineController) o;
						if ((prop2 = l2.getValueForKey("property")).equals(l
								.getValueForKey("property")))
						{
							if (prop2.toString().contains(".")) {

								// When three rows share "contact.firstName", the first pair
								// creates the list [A, B] and later pairs add only rows not yet
								// present, giving [A, B, C].
								if ( aliases.containsKey((l.getValueForKey("property")))) {
									ArrayList<Object> a = aliases.get(l.getValueForKey("property"));
									if (!a.contains(l2)) {
										a.add(l2);
									}
								} else {
									ArrayList<Object> a = new ArrayList<Object>();
									a.add(l);
									a.add(l2);
									aliases.put((String) l.getValueForKey("property"), a);
								}
							}
						}
					}
				}
			}
		}
		
		// Rows with a plain property, or with a dotted property used by only one row, become
		// separate query filters on the parent.
		for (Object o2 : searchlines) {
			if (o2 instanceof FindLineController) {
				FindLineController l = (FindLineController) o2;
				if (!aliases.containsKey(l.getValueForKey("property"))) {
					((ListController) getParentController()).addQueryFilter(
							key, l.getUpdatedExpression().toExpression());
				} 
			}
		}
		
		// Now we process the filters for complex ( relational )
		// There are possibly more than one filter per object
		// Aliases are created for each relation however accessed
		// in joinExp filters.
		
		Expression oldexp = null;
		String alias;
		
		// Alias lists keyed by property path, passed to the listController.
		
		Map<String,ArrayList<String>> aliasesMap = new HashedMap(); 
		
		for (Map.Entry<String,ArrayList<Object>>entry : aliases.entrySet()) {
			Expression e;
			
			ArrayList<String> aliaslist;		
			Iterator k = entry.getValue().iterator();
			Vector<Expression> exps = new Vector<Expression>();
			FindLineController line;
			 
			while (k.hasNext()) {
				o = k.next();
				if (o instanceof FindLineController) {
					line = (FindLineController) o;
					e = line.getUpdatedExpression().toExpression();
					String h1;
					Object h2;
					
					// have to make sure to refer to the correct alias
					h1 = e.getOperand(0).toString();
					h2 = e.getOperand(1);
					int i3 = h1.lastIndexOf(".");
					
					// aliasesMap records, for each full path, every alias name generated for it,
					// in row order.
					if ( aliasesMap.containsKey(h1)) {
						aliaslist = aliasesMap.get(h1);
						aliasesMap.remove(h1);
					} else {
						aliaslist = new ArrayList<String>();
					}
					alias = ("aliase" + line.hashCode());			
					aliaslist.add(alias);
					aliasesMap.put(h1, aliaslist);

					// now actually push the replacement expression
					Expression replacement = ExpressionFactory.expressionOfType(e.getType());
					replacement.setOperand(0, Expression.fromString(alias + h1.substring(i3)));
					// Only the path operand is replaced; the operator type and the remaining
					// operands are copied unchanged.
					for (int n = 1; n < e.getOperandCount(); n++) {
						replacement.setOperand(n, e.getOperand(n));
					}
					exps.add(replacement);
				
				}
			}
			// The rows of one path are joined with the chosen operator, and each group is then
			// joined onto the groups before it with the same operator.
			Expression groupExp = ExpressionFactory.joinExp(key,exps);
			oldexp = (oldexp == null) ? groupExp : ExpressionFactory.joinExp(key, Arrays.asList(oldexp, groupExp));
		}
		
		// The alias map is handed to the parent only when some path was aliased.
		if (aliasesMap.size() > 0) {
			((ListController) getParentController()).setAliasesMap(aliasesMap);
		}
		
		if (oldexp != null) {
			((ListController) getParentController()).addQueryFilter(key,oldexp);
		}
	}


	/**
	 * ACTION_FIND event method , constructs find expression and fires custom
	 * property change event for search_field, returns to parentview and sets
	 * findfilter based on the updateExpression calls
	 * 
	 */
	public void findRecord() {
		// Any failure is logged. If it happens in updateExpression, the sheet stays open and the
		// list is not reloaded.
		try {
				updateExpression();
				getFrame().removeSheet();
				this.isDisplayed = false;
				
				getParentController().setFrameTitle(this);
				// Tells the parent list's search field whether an advanced find with at least one
				// row is now active.
				getParentController().fireEvent(
						new CustomPropertyChangeEvent(this, "search_field",
								"search_field_advanced_find",
								new Boolean(searchlines.size() > 0)));
				getParentController().getEditView().getComponent(0).requestFocusInWindow();
				
				// update list
				 ((ListController) getParentController()).updateList();
			
		} catch (Exception e) {
			logger.error("Find Record Error", e);		
		}
	}
	
	public void cancelFind() {
		 	// Unlike findRecord, the parent's filter is removed entirely and the list is reloaded
		 	// unfiltered.
		 	getFrame().removeSheet();
			this.isDisplayed = false;
			getParentController().setFrameTitle(getParentController());
			getParentController().getEditView().getComponent(0).requestFocusInWindow();
			((ListController) getParentController()).setFindFilter(null);
			((ListController) getParentController()).updateList();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	public void setFrameTitle(ViewController controller) {
		// The title names the parent list's entities, for example "Finding Contacts" when the
		// parent's plural entity name is "Contacts".
		getFrame().setTitle("Finding " + ((ListController) getParentController()).getPluralEntityName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	public String getPreferenceIdentifier() {
		return "find";
	}

	protected String defaultCacheKeyForEntity() {
		return PersistentObject.defaultCacheKeyForEntity(getFindProperties()
				.getPersistentClass());
	}

	/**
	 * 
	 * @return contained EditView as FindView
	 */
	private FindView getFindView() {
		return (FindView) getEditView();
	}

	public void actionPerformed(ActionEvent ae)
	{
		if ( ACTION_FIND.equals(ae.getActionCommand())) {
			findRecord();
		} else if (ACTION_CANCEL.equals(ae.getActionCommand())) {
			cancelFind();
		}  else if (ACTION_ADDLINE.equals(ae.getActionCommand())) {
			addNewSearchLine(null);
		} else if (ACTION_COG.equals(ae.getActionCommand())) {
			JComponent c = (JComponent) ae.getSource();
			JPopupMenu w = getFindMenu(c,this);
			// The cog menu is rebuilt on every click, which also refreshes savedFindsMap before
			// any saved-find item can be chosen.
			w.show(c,0,c.getHeight());
		} else if (SPECIAL_ACTION_MANAGE_FIND.equals(ae.getActionCommand())) {
			// foxtrot runs this off the event thread while Swing keeps dispatching, and the sheets
			// are swapped in success, on the event thread. The empty handler ignores any failure.
			AsyncWorker.post(new AsyncTask() {
				public void failure(Throwable e) {
				}
				
				public Object run() {
					return null;
				}
				
				public void success(Object o) {
					getFrame().removeSheet();
					new ManageSavedFindController(FindController.this.thisController());
				}
			});		
	    } else if (SPECIAL_ACTION_SAVE_FIND.equals(ae.getActionCommand())) {
			AsyncWorker.post(new AsyncTask() {
				public void failure(Throwable e) {
				}
				
				public Object run() {
					return null;
				}
				
				public void success(Object o) {
					getFrame().removeSheet();
					new SaveFindController(FindController.this.thisController(),createExpressionForSavedFind());
				}
			});		
			
		} else if (ae.getActionCommand().startsWith(SPECIAL_ACTION_SAVED_FIND)) {
			// Strips the prefix to recover the primary key. replaceFirst reads the prefix as a
			// pattern, and "savedFind:" has no special characters, so it matches literally. The
			// key must exist in the map built by the last getSavedFinds call.
			String key=ae.getActionCommand().replaceFirst(SPECIAL_ACTION_SAVED_FIND,"");
			setSavedFind(savedFindsMap.get(key));
		}
		else {
			super.actionPerformed(ae);
		}
	}
	
	
	public String createExpressionForSavedFind() {
		// Each row contributes its current expression, in row order, and the operator is stored
		// alongside them.
		Vector<ExpressionLine> v = new Vector<ExpressionLine>();
		for (FindLineController l :  searchlines) {
			v.add(l.getUpdatedExpression());
		}
		
		return ExpressionLine.assembleExpressionLinesForSavedFind((Integer) getValueForKey(QUERY_OPERATOR), v);
	}
	
	
	public JPopupMenu getFindMenu(JComponent c, ActionListener l) {
		JPopupMenu x = new JPopupMenu();
		x.setInvoker(c);
		
		List<JComponent> menuitems = getSavedFinds(l);
		
		if (menuitems.size() > 0) {
			for (int i = 0; i < menuitems.size(); i++) {
				x.add(menuitems.get(i));
			}
		}

		JMenuItem save;
		save = new JMenuItem();
		save.setFont(StyleManager.PopupMenuFont);
		save.setActionCommand(SPECIAL_ACTION_SAVE_FIND);
		// Saving is offered only while the current rows pass validation; Manage is always enabled.
		save.setEnabled(!getValidationResult().hasFailures());
		save.setText("Save find...");
		save.addActionListener(l);
		
		JMenuItem manage;
		manage = new JMenuItem();
		manage.setFont(StyleManager.PopupMenuFont);
		manage.setActionCommand(SPECIAL_ACTION_MANAGE_FIND);
		manage.setEnabled(true);
		manage.setText("Manage find...");
		manage.addActionListener(l);
		
		x.add(save);			
		x.add(manage);			
		
		return x;
	}
	
	public void setSavedFind(SavedFind find) {
		// Rows are cleared before the null check, so passing null leaves the sheet with no rows.
		removeAllSearchLines();
		
		if (find == null) {
			return;
		}
		
		setValueForKey(QUERY_OPERATOR,
				new Integer(find.getQueryOperator()));
		
		// The event makes the view show the restored operator.
		fireEvent(new CustomValueChangeEvent(this,QUERY_OPERATOR));
		
		ExpressionLine[] expressions;
		
		/**
		 * decoding the saved find expressions may throw an exception;
		 * if so, report it to the user and delete the saved find.
		 */
		try {
			 expressions = CommonExpressionFactory.recreateExpressionFromString(find.getExpressionString(), getFindProperties().getPersistentClass());;
		} catch (Throwable e) {
			// there is a problem with the saved find expression
			CayenneContext workingContext = ContextManager.getNewDedicatedContext();
			// The failed saved find is deleted through a dedicated new context, so nothing pending
			// in this controller's own context is committed with it.
			SavedFind workingFind = workingContext.localObject(find);
			String name = workingFind.getName();
			workingContext.deleteObject(workingFind);
			workingContext.commitChanges();
			
			getFrame().createModalDialog("The saved find with name " +  name + " has failed, it was removed from system.");
			return;
			
		}
		
		// A null result aborts the restore with a warning and leaves the sheet without rows.
		if (expressions == null) {
			logger.warn("Malformed saved find. Aborting restoring process");
			return;
		}
		
		for (int i=0;i < expressions.length; i ++) {
			addNewSearchLine(expressions[i]);
		}
	}
	
	public List<JComponent> getSavedFinds(ActionListener l) {
		JMenuItem i;
		// get user's name
		final String userName = LoginController.getCurrentUser().getFirstName();
	
		// Personal finds are listed first and labelled with the current user's first name, then a
		// separator, then the shared finds.
		List<SavedFind> personal = ((ListController) getParentController()).getPrivateSavedFinds();
		List<SavedFind> saved = ((ListController) getParentController()).getSavedFinds();
		
		List<JComponent> components = new Vector<JComponent>();
		
		// Rebuilt on every call, so it holds only the finds of the most recently built menu, keyed
		// by primary key as a string.
		savedFindsMap = new LinkedHashMap<String,SavedFind>();
		
		JMenu moreMenu=new JMenu("More");
		moreMenu.setFont(StyleManager.PopupMenuFont);

		for (int k = 0; k < personal.size(); k ++) {
			SavedFind find = personal.get(k);
			 
			i = new JMenuItem();
			i.setFont(StyleManager.PopupMenuFont);
			i.setActionCommand(SPECIAL_ACTION_SAVED_FIND + DataObjectUtils.pkForObject(find) );
			i.setEnabled(true);
			i.setText(find.getName() + " (" + userName + ")");
			i.addActionListener(l);
			
			// Indices 0 to 5 put six personal finds on the top level; from the seventh on they go
			// into the More submenu, which is added only when more than six exist.
			if (k <= 5) {
				components.add(i);
			} else {
				moreMenu.add(i);
			}
			savedFindsMap.put(DataObjectUtils.pkForObject(find).toString(),find);
		}
		
		if (personal.size() > 6) {
			components.add(moreMenu);
		}
		
		if (personal.size()> 0) {
			components.add(new JSeparator());
		}
		
		moreMenu=new JMenu("More");
		moreMenu.setFont(StyleManager.PopupMenuFont);
		
		// The first five shared finds go on the top level; the rest go under "More".
		for (int k=0; k < saved.size(); k++) {
			SavedFind find = saved.get(k);
			
			i = new JMenuItem();
			i.setFont(StyleManager.PopupMenuFont);
			i.setActionCommand(SPECIAL_ACTION_SAVED_FIND + DataObjectUtils.pkForObject(find));
			i.setEnabled(true);
			i.setText(find.getName());
			i.addActionListener(l);
			if (k < 5) {
				components.add(i);
			} else {
				moreMenu.add(i);
			}
			savedFindsMap.put(DataObjectUtils.pkForObject(find).toString(), find);
		}
		
		// More is added only when it received at least one shared find, that is, when there are
		// six or more.
		if (saved.size() > 5) {
			components.add(moreMenu);
		}
		
		if (saved.size() > 0) {
			components.add(new JSeparator());
		}
		
		return components;
	}
	
	
	public SavedFind getSavedFind(String key) { 
		// Returns null for a key not seen in the last getSavedFinds call, or before that call has
		// ever run.
		return savedFindsMap.get(key);
	}

	@Override
	public void postValidationDelegate() {
		logger.debug("post validation delegate");
		super.postValidationDelegate();
		
		// The Find action receives a different access value depending on whether the current rows
		// fail validation.
		if (getValidationResult().hasFailures()) {
			fireEvent(new AccessRightsChangeEvent(this,FindController.ACTION_FIND,1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this,FindController.ACTION_FIND,4));
		}
	}
}
