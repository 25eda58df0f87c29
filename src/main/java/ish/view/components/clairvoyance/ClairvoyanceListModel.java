/*
 * Runs a prefix search for a ClairvoyanceField and serves its results to the field's display list.
 * searchStarting remembers the current selection, reads the typed text and hides the list;
 * getSearchQuery builds the query from that text; searchCompleted then beeps on no results, fills
 * in a single match, or shows the list and restores the earlier selection. When record creation is
 * allowed the model reports one extra row past the results, a placeholder for a new record.
 */
package ish.view.components.clairvoyance;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.RunnableModel;

import java.awt.Toolkit;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.PrefetchTreeNode;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

/**
 * An instance of ListModel to hold the search results.
 * 
 * @param <T>
 */

public class ClairvoyanceListModel<T extends PersistentObject> extends
		RunnableModel implements ListModel {

	private static final long serialVersionUID = 1L;

	private static Logger logger =
		Logger.getLogger(ClairvoyanceListModel.class);

	private String searchText;

	ClairvoyanceField<T> clairvoyance;

	/**
	 * Selection saved by searchStarting and restored by searchCompleted; null when nothing or the
	 * new-record placeholder was selected.
	 */
	T previousSelectedObject;

	public ClairvoyanceListModel(String searchText,
			ClairvoyanceField<T> clairvoyance) {
		// Lower-cased here, but searchStarting replaces it with the text field's searchable text
		// without lower-casing it.
		this.searchText = searchText.toLowerCase();
		this.clairvoyance = clairvoyance;
	}

	public ClairvoyanceField<T> getClairvoyance() {
		return clairvoyance;
	}

	protected Expression getSearchExpression(String searchText) {
		// Case-insensitive prefix match on the display property: the text "smi" becomes the
		// pattern "smi%" and matches "Smith".
		return ExpressionFactory.likeIgnoreCaseExp(clairvoyance
				.getDisplayFieldPropertyKey(), searchText + "%");
	}

	/**
	 * Called just before the search starts. Store the previous selected object
	 * as, in the event of a reloading/refreshing, we wish to reselect the value
	 * which was previously selected.
	 */
	public void searchStarting() {
		previousSelectedObject = null;

		// we shouldn't reselect the new option, otherwise if you
		// have a clairvoyance that allows the creation of new records
		// the newly added item won't be selected despite them searching for the
		// thing the added.
		if (clairvoyance.displayList.getSelectedValue() instanceof ClairvoyanceNewObjectPlaceholder) {
			previousSelectedObject = null;
		} else {
			previousSelectedObject = (T) clairvoyance.displayList.getSelectedValue();
		}

		searchText = clairvoyance.entryTextField.getSearchableText();

		logger.debug(clairvoyance.getPropertyLoggerKey()
				+ "updating list, current string : " + searchText
				+ ", select start: "
				+ clairvoyance.entryTextField.getSelectionStart());

		// hide the list until the search has completed
		clairvoyance.displayList.setVisible(false);
	}

	public void searchCompleted() {
		searchCompleted(previousSelectedObject);
	}

	public SelectQuery getSearchQuery() {

		// The qualifier joins with AND the listener's expression for the display property, the
		// field's own expression and the prefix match; either of the first two may be absent,
		// while the prefix match is always present.
		Expression postQualifier = null;
		if (clairvoyance.getCustomComponentListener() != null) {
			postQualifier = clairvoyance.getCustomComponentListener()
					.getExpressionForKey(
							clairvoyance.getDisplayFieldPropertyKey());
		}
		Expression qualifier;
		if (clairvoyance.getExpression() != null) {
			if (postQualifier == null) {
				qualifier = clairvoyance.getExpression();
			} else {
				qualifier = postQualifier.andExp(clairvoyance.getExpression());
			}
		} else {
			qualifier = postQualifier;
		}

		Expression singleExpression = getSearchExpression(searchText);
		if (qualifier == null) {
			qualifier = singleExpression;
		} else {
			qualifier = qualifier.andExp(singleExpression);
		}
		
		// Results are sorted ascending by the display property, the same one the prefix match
		// uses.
		SelectQuery q = new SelectQuery(getRecordClass(), qualifier);
		q
				.addOrdering(new Ordering(getQueryOrderingProperty(),
						SortOrder.ASCENDING));
		// Prefetches use joint semantics, so related rows come back in the same query; subclasses
		// can turn them off by overriding canAddPrefetches.
		if (canAddPrefetches() && clairvoyance.getPrefetches() != null) {
			String[] prefetches = clairvoyance.getPrefetches();
			for (int i = 0; i < prefetches.length; i++) {
				q.addPrefetch(prefetches[i]).setSemantics(
						PrefetchTreeNode.JOINT_PREFETCH_SEMANTICS);
			}
		}
		
		// Page size equals the number of rows the drop-down shows at once.
		q.setPageSize(ClairvoyanceDisplayList.MAX_ITEMS_VISIBLE);

		return q;
	}

	public boolean canAddPrefetches() {
		return true;
	}
	
	void searchCompleted(T selectedObject) {

		// getSize counts the placeholder row, so this empty branch is only reached when new
		// records are not allowed and nothing matched.
		if (getSize() == 0) {
			searchReturnedEmptyList(searchText);
			return;
		}
		
		// Update the last search text now that we know it's successful.
		if (!(clairvoyance.isAllowsRecordCreation())) {
			clairvoyance.setLastSuccessfulSearchText(searchText);
		}

		// Trigger the display
		clairvoyance.displayList.setModel(this);

		// automatically set the object if:
		// 1. returned list has only one object and
		// 2. the clairvoyance DOESN'T allow entry of a new object.
		if (getList().size() > 1 || clairvoyance.isAllowsRecordCreation()) {
			clairvoyance.displayList.setVisible(true);

			// If we previously had a selected object, look for it and try to
			// re-select it.
			if (selectedObject != null && getList().contains(selectedObject)) {
				// Restores the earlier selection when it is still in the results; every other case
				// selects row 0, which through the display list also sets the field's current
				// value.
				clairvoyance.displayList.setSelectedIndex(getList().indexOf(selectedObject));
				clairvoyance.displayList.ensureIndexIsVisible(clairvoyance.displayList.getSelectedIndex());
			} else if (selectedObject instanceof ClairvoyanceNewObjectPlaceholder
					&& !(clairvoyance.displayList.getSelectedValue() instanceof ClairvoyanceNewObjectPlaceholder)) {
				clairvoyance.displayList.setSelectedIndex(0);
			} else {
				// Force setTextFromObject
				clairvoyance.displayList.setSelectedIndex(0);
			}
		} else {
			logger.debug(clairvoyance.getPropertyLoggerKey()
					+ "One record found... hiding list and setting object.");
			clairvoyance.oneRecordFound();
		}

		// When the restored selection is still the field's value, the text field is rewritten with
		// its formatted display string.
		if (clairvoyance.getCurrentValue() != null && clairvoyance.getCurrentValue().equals(selectedObject)) {
			if (getList().size() > 0) {
				ClairvoyanceListRenderer clairvoyanceListRenderer = ((ClairvoyanceListRenderer) clairvoyance.displayList
						.getCellRenderer());
				clairvoyance.entryTextField
						.setText(clairvoyanceListRenderer.formatString(selectedObject));
			} else {
				clairvoyance.entryTextField.setText(searchText);
			}
		}
		// Selects from the end of the typed text to the end of the field, so typing "smi" over
		// "Smith" highlights "th"; the large end value is capped at the text length by the text
		// component.
		clairvoyance.entryTextField.select(searchText.length(), 99999);

		// finally update the link icon
		clairvoyance.updateLinkIcon();
	}

	public Class<? extends PersistentObject> getRecordClass() {
		return clairvoyance.getRecordClass();
	}

	public String getQueryOrderingProperty() {
		return clairvoyance.getDisplayFieldPropertyKey();
	}
	
	@Override
	public void onException(Throwable exception, SelectQuery query) {
		if (query == null)
			logger.error("Performing select query failed: no qualifier", exception);
		else
			logger.error("Performing select query failed. qualifier: " + query.getQualifier() + ", ordering: " + query.getOrderings(), exception);		
	}	

	public void searchReturnedEmptyList(String currentString) {
		// Moves the selection start back to the end of the last successful search text, for
		// example position 3 after "smi" matched and "smix" did not, or one character back when no
		// search has succeeded yet.
		clairvoyance.entryTextField.setSelectionStart(clairvoyance
				.getLastSuccessfulSearchText() == null ? clairvoyance.entryTextField
				.getSelectionStart() - 1
				: clairvoyance.getLastSuccessfulSearchText().length());

		clairvoyance.displayList.setVisible(false);
		Toolkit.getDefaultToolkit().beep();
	}

	private boolean isIndexDisplayable(int index) {
		// An index counts as displayable only while the list is on screen and within its visible
		// rows.
		return clairvoyance.displayList.isShowing()
				&& index >= clairvoyance.displayList.getFirstVisibleIndex()
				&& index <= clairvoyance.displayList.getLastVisibleIndex();
	}

	public Object getElementAt(int index) {

		// Before the search has finished every row reads as null, which the renderer shows as
		// loading.
		if (!isCompleted()) {
			return null;
		}

		// For result sets longer than ten, rows outside the visible range also return null, so
		// only the rows on screen are read from the results.
		if (getList().size() > ClairvoyanceDisplayList.MAX_ITEMS_VISIBLE
				&& !isIndexDisplayable(index)) {
			return null;
		}

		if (index < getList().size() && index >= 0) {
			return getList().get(index);
		}
		
		// The row just past the results yields a fresh new-record placeholder on each call.
		if (clairvoyance.isAllowsRecordCreation() && index == getList().size()) {
			return new ClairvoyanceNewObjectPlaceholder();
		}
		
		return null;
	}

	/**
	 * Listeners are not kept; the display list picks up new results when searchCompleted sets this
	 * model on it again.
	 */
	public void addListDataListener(ListDataListener listener) {
	}

	public void removeListDataListener(ListDataListener listener) {
	}

	public int getSize() {
		// One extra row for the new-record placeholder: 4 results give a size of 5.
		if (clairvoyance.isAllowsRecordCreation()) {
			return (getList().size() + 1);
		} else {
			return (getList().size());
		}
	}

	public String getSearchedText() {
		return searchText;
	}
	
	public boolean isTextValidForClairvoyance(String text) {
		// With a threshold of 3, "sm" is too short and "smi" is long enough.
		return text.length() >= clairvoyance.getCharsBeforeListShown();
	}	
}
