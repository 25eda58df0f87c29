/*
 * Shows the related records held as this component's current value in a Swing table, with add and
 * remove buttons and a count label above it. Data reaches the table through loadData or an
 * expression-changed event, which both call updateList; updateList filters the list through the
 * optional Cayenne expression, pushes it into the PersistentObjectTableModel and re-highlights the
 * previously selected record. Clicks, Enter presses and button presses are turned into
 * property-change events named by the configurable action strings, gated by the current user's
 * rights for the keycode, while a dropped record is added straight to the edit controller's
 * record. setTableModel must run before anything that reaches getTableModel, which throws while no
 * model is set.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.view.cell.TableCellRendererContactRelationLink;
import ish.oncourse.view.cell.TableCellRendererLink;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * A field that displays a list of records that are related to the current record
 * being edited.
 */
public class SubrecordList<T extends PersistentObjectI> extends CustomComponent
		implements PropertyChangeListener, DropTargetListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SubrecordList.class);

	/**
	 * Event ids handled by dispatchEvent that replace the add, remove and load action names at
	 * runtime; the event value must be a String or null, anything else is ignored.
	 */
	public static final String ADD_RECORD_ACTION_PROP = "ADD_RECORD_ACTION_PROP";
	public static final String REMOVE_RECORD_ACTION_PROP = "REMOVE_RECORD_ACTION_PROP";
	public static final String LOAD_RECORD_ACTION_PROP = "LOAD_RECORD_ACTION_PROP";

	/**
	 * Default property names fired for the add button, the remove button, a single click, and a
	 * double click or Enter respectively.
	 */
	public static final String ADD_RECORD_ACTION = "ADD_RECORD_ACTION";
	public static final String REMOVE_RECORDS_ACTION = "REMOVE_RECORDS_ACTION";
	public static final String SELECT_RECORD_ACTION = "SELECT_RECORD_ACTION";
	public static final String LOAD_RECORD_ACTION = "LOAD_RECORD_ACTION";

	/**
	 * Event ids for dispatchEvent: the first highlights a given record, the second replaces the
	 * filter expression and rebuilds the list.
	 */
	public static final String VALUE_SELECTED = "valueSelected";
	public static final String EXPRESSION_CHANGED = "expressionChanged";
	
	/**
	 * Row last opened by click or Enter; nextRecord and previousRecord step from it, so it acts as
	 * a cursor over getRecordList.
	 */
	private int editedRowIndex;
	/**
	 * When true, updateLabel rewrites the label as a count, e.g. three items with base text
	 * Enrolments shows "3 enrolments".
	 */
	private boolean displayCount = true;

	/**
	 * Text given through setLabelText, kept apart from the label because updateLabel overwrites
	 * the label with the count.
	 */
	private String baseLabelText;
	private PersistentObjectTableModel<T> tableModel;
	private boolean editable = true;
	private Class<? extends T> objectClass;
	/**
	 * Read only inside setTableModel, so it must be set before the model for the link column to
	 * appear.
	 */
	private boolean displayLink;
	private String whenLinkClickedTraverseVia;
	private String addButtonAction = ADD_RECORD_ACTION;
	private String removeButtonAction = REMOVE_RECORDS_ACTION;
	private String selectRecordAction = SELECT_RECORD_ACTION;
	private String loadRecordAction = LOAD_RECORD_ACTION;

	/**
	 * When true, a click or Enter takes the record from the selected cell instead of the whole
	 * row, and the cast there requires that cell to hold a PersistentObjectI.
	 */
	private boolean columnSelectionAllowed = false;

	private boolean representingManyToManyRelation = false;
	private boolean removeButtonDeletesFromDb = true;
	/**
	 * Results of updatePlusMinusButtons or setAddButtonEnabled; toggleButtons re-applies them
	 * whenever the selection or enabled state changes.
	 */
	private boolean addingAllowed = true;
	private boolean removingAllowed = true;

	private DropTarget dropTarget;

	/**
	 * drop only adds the object when this is true; the DropTarget itself is registered in deployed
	 * mode regardless.
	 */
	private boolean dropAllowed = false;
	private boolean dragAllowed = false;

	/**
	 * Optional filter applied in updateList; null shows the whole current value.
	 */
	private Expression expression;

	/**
	 * Passed with a numeric level to the current user's can check for every load, create and
	 * delete decision; null when built through the no-argument constructor.
	 */
	private KeyCode keycode;

	private JButton bAdd;
	private JButton bRemove;
	private Label label;
	private JScrollPane recordPane;
	private Table table;

	public SubrecordList() {
		this(false, null);
	}

	public SubrecordList(KeyCode keycode) {
		this(false, keycode);

	}

	/**
	 * Components are always built, but the drop target, table listeners, selection mode, button
	 * state and styling are only set up when the application is deployed.
	 */
	public SubrecordList(boolean columnSelectionAllowed, KeyCode keycode) {
		this.keycode = keycode;
		initComponents();

		if (AngelApp.APPLICATION_DEPLOYED) {

			// This component is the DropTargetListener, so drops on the table arrive at drop
			// below.
			dropTarget = new DropTarget(table, this);
			logger.debug("added drop target " + dropTarget);

			// Table-specific property names; propertyChange reacts by rebuilding the list on a
			// sort change and re-evaluating the buttons on a selection change.
			table.addPropertyChangeListener("sortOrderChanged", this);
			table.addPropertyChangeListener("selectionChanged", this);

			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setColumnSelectionAllowed(columnSelectionAllowed);

			toggleButtons();

			table.setFont(StyleManager.SublistCellFont);
			table.setRowHeight(table.getRowHeight() - 2);
		}
	}

	/**
	 * Acts only when both the table and the component are editable, otherwise the buttons keep
	 * their state. Remove is enabled only with exactly one selected row and removingAllowed, so
	 * selecting two rows disables it; add follows addingAllowed whatever the selection.
	 */
	private void toggleButtons() {

		if (table.isEnabled() && isEditable()) {
			bRemove.setEnabled(false);

			if (table.getSelectedRows().length == 1 && removingAllowed) {
				bRemove.setEnabled(true);
			}

			bAdd.setEnabled(addingAllowed);
		}
	}

	/**
	 * Forwards to the table so the click and key handlers, which check table.isEnabled, stop
	 * acting, then recomputes the buttons.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
		toggleButtons();
	}

	private void initComponents() {
		label = new ish.view.components.Label();
		bAdd = new JButton();
		bRemove = new JButton();
		recordPane = new JScrollPane();
		table = new ish.view.components.Table();

		table.setDisplayLinks(true);

		// Three columns: the label, then add and remove pushed to the right; the second row holds
		// the scroll pane spanning all three columns and taking spare height, with StyleManager
		// insets on each side.
		setLayout(new MigLayout(
				"wrap 3, hidemode 2",
				StyleManager.sublistInsets.left + "[]push[]0[]" + StyleManager.sublistInsets.right,
				StyleManager.sublistInsets.top + "[]0[fill,grow]" + StyleManager.sublistInsets.bottom));

		this.add(label, "bottom");
		this.add(bAdd);
		this.add(bRemove);
		this.add(recordPane, "span 3, grow");

		// Placeholder model until setTableModel installs the real one; getRow casts the table
		// model to PersistentObjectTableModel, so it needs that call first.
		table.setModel(new DefaultTableModel(new Object[][] { { "loading...", "" } },
				new String[] { "" }));

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				tableMouseClicked(evt);
			}
		});

		table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent keyEvent) {

				// Enter opens the selected record as a double click does, resolving it from the
				// cell or the row as tableMouseClicked does.
				if (isEnabled() && table.isEnabled() && keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {

					if (table.getSelectedRow() < 0) {
						return;
					}

					editedRowIndex = table.getSelectedRow();

					PersistentObjectI pObjectI = null;
					if (columnSelectionAllowed) {
						pObjectI = (PersistentObjectI) getTableModel().getValueAt(editedRowIndex,
								table.getSelectedColumn());
					} else {
						pObjectI = getTableModel().getRow(editedRowIndex);
					}

					// Needs a non-empty load action and level 1 on the keycode, the same test as
					// canLoadRecord.
					if (getLoadRecordAction() != null && !getLoadRecordAction().equals("")
							&& LoginController.getCurrentUser().can(keycode, 1)) {
						firePropertyChange(getLoadRecordAction(), "", pObjectI);
					}
				}
			}
		});
		recordPane.setViewportView(table);

		bAdd.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
		bAdd.setBorder(null);
		bAdd.setBorderPainted(false);
		bAdd.setContentAreaFilled(false);
		bAdd.setDefaultCapable(false);
		bAdd.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/Add_disabled.png"));
		bAdd.setMargin(new Insets(0, 0, 0, 0));
		bAdd.setName("ADD_BUTTON");
		bAdd.setPressedIcon(ResourcesUtil.imageIcon("/resources/images/Add_Pressed.png"));
		bAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				bAddActionPerformed(evt);
			}
		});
		bAdd.setBorder(new EmptyBorder(0, 0, 0, 0));

		bRemove.setIcon(ResourcesUtil.imageIcon("/resources/images/Remove.png"));
		bRemove.setBorder(null);
		bRemove.setDefaultCapable(false);
		bRemove.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/Remove_disabled.png"));
		// Starts disabled; toggleButtons enables it once exactly one row is selected and removing
		// is allowed.
		bRemove.setEnabled(false);
		bRemove.setName("REMOVE_BUTTON");
		bRemove.setPressedIcon(ResourcesUtil.imageIcon("/resources/images/Remove_Pressed.png"));
		bRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				bRemoveActionPerformed(evt);
			}
		});

		bRemove.setBorderPainted(false);
		bRemove.setContentAreaFilled(false);
		bRemove.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Registers the label with CustomComponent; the placeholder text is replaced by
		// setLabelText or updateLabel.
		setLabel(label);
		label.setText("jLabel1");
		label.setVerticalAlignment(SwingConstants.BOTTOM);
	}

	private boolean canLoadRecord() {
		return (getLoadRecordAction() != null && !getLoadRecordAction().equals(""))
				&& LoginController.getCurrentUser().can(keycode, 1);
	}

	/**
	 * Logs the full breakdown only when the component is disabled, to show which condition blocked
	 * the add.
	 */
	private boolean canCreateRecord() {

		if (!isEnabled()) {
			logger.warn("getCustomComponentListener = " + getCustomComponentListener() + ", isEnabled = "
					+ isEnabled() + ", table.isEnabled() = " + table.isEnabled() + ", can create = "
					+ LoginController.getCurrentUser().can(keycode, 2) + " => "
					+ (isEnabled() && table.isEnabled()
							&& LoginController.getCurrentUser().can(keycode, 2)));
		}
		return isEnabled() && table.isEnabled()
				&& LoginController.getCurrentUser().can(keycode, 2);
	}

	private boolean canDeleteRecord() {
		return isEnabled() && table.isEnabled()
				&& LoginController.getCurrentUser().can(keycode, 8);
	}

	/**
	 * toggleButtons runs first so the remove button reflects the selection this click just made. A
	 * popup trigger with more than one row selected hands all selected rows to the listener. With
	 * exactly one row, a double click fires the load action when allowed; any other click,
	 * including a double click without load rights, fires the select action if one is set.
	 */
	private void tableMouseClicked(MouseEvent evt) {

		if (isEnabled() == false || table.isEnabled() == false) {
			return;
		}

		toggleButtons();

		if (evt.getSource() instanceof JTable) {

			if (SwingUtil.isMouseEventAPopupTrigger(evt) && table.getSelectedRows().length > 1) {
				// not single selection so trigger popup
				getCustomComponentListener().handlePopupRequest(evt, getDataForRowsSelected());
				return;
			}

			if (table.getSelectedRows().length == 1) {

				editedRowIndex = table.getSelectedRow();

				PersistentObjectI pObjectI = null;
				if (columnSelectionAllowed) {
					pObjectI = (PersistentObjectI) getTableModel().getValueAt(editedRowIndex,
							table.getSelectedColumn());
				} else {
					pObjectI = getTableModel().getRow(editedRowIndex);
				}

				if (evt.getClickCount() == 2 && canLoadRecord()) {
					logger.debug("loading record => " + getSelectRecordAction());
					firePropertyChange(getLoadRecordAction(), "", pObjectI);
				} else {

					if (getSelectRecordAction() != null && !getSelectRecordAction().equals("")) {
						logger.debug("selecting record => " + getSelectRecordAction());
						firePropertyChange(getSelectRecordAction(), "", pObjectI);
					}
				}

			}

		}
	}

	/**
	 * Fires the remove action with the selected record as the new value; the removal itself is
	 * left to whichever listener handles that name.
	 */
	private void bRemoveActionPerformed(ActionEvent evt) {

		if (canDeleteRecord()) {
			firePropertyChange(getRemoveButtonAction(), "dummy1", getRowSelected());
		}
	}

	/**
	 * The old and new values differ, so firePropertyChange always delivers the event; listeners
	 * get only the action name, no record.
	 */
	private void bAddActionPerformed(ActionEvent evt) {

		if (canCreateRecord()) {
			firePropertyChange(getAddButtonAction(), "dummy1", "dummy2");
		}
	}

	/**
	 * Uses the first selected row when several are selected; null when none is.
	 */
	public T getRowSelected() {
		int row = table.getSelectedRow();

		if (row < 0) {
			logger.info("No row selected");
			return null;
		} else {
			return getRow(row);
		}
	}

	/**
	 * Valid only after setTableModel, since it casts the table's current model.
	 */
	public T getRow(int rowIndex) {

		PersistentObjectTableModel<T> myModel = (PersistentObjectTableModel<T>) table.getModel();
		return (T) myModel.getRow(rowIndex);
	}

	/**
	 * return the data for each of the selected rows, or null if none is selected.
	 */
	public ArrayList<T> getDataForRowsSelected() {

		int[] rowsIndex = table.getSelectedRows();

		if (rowsIndex.length <= 0) {
			return null;
		}

		ArrayList<T> rows = new ArrayList<T>();

		for (int i = 0; i < rowsIndex.length; i++) {
			rows.add(getRow(rowsIndex[i]));
		}

		return rows;
	}

	/**
	 * updates the table with the current value, filtered by the expression if one
	 * is set, and refreshes the label.
	 */
	public void updateList() {
		// invalidate and validate bracket the change so the layout is recomputed for the new rows
		// and label text.
		invalidate();

		List ls = getCurrentValue();

		if (expression != null) {
			// Only the table sees the filtered list; updateLabel still counts the unfiltered
			// current value, e.g. 5 records filtered down to 2 still show "5 records".
			ls = expression.filterObjects(ls);
		}

		// Captured before updateWithList replaces the rows and highlighted again afterwards, so a
		// sort or filter keeps the same record selected even when its index moves.
		PersistentObjectI rowSelected = table.getRowSelected();

		getTableModel().updateWithList(ls, true);
		table.highlightRowWithObject(rowSelected);

		updateLabel();

		toggleButtons();

		if (logger.isDebugEnabled()) {
			logger.debug("(" + getPropertyKey() + ") updateList repaint " + this.getSize());
		}
		validate();
		repaint();

	}

	/**
	 * A null current value counts as 0 and empty base text falls back to "records", so an unloaded
	 * list shows "0 records"; the base text is lower-cased.
	 */
	private void updateLabel() {

		if (displayCount) {
			StringBuffer label_ = new StringBuffer();

			int size = getCurrentValue() == null ? 0 : getCurrentValue().size();

			label_.append(size).append(" ");

			if (baseLabelText != null && !"".equals(baseLabelText)) {
				label_.append(baseLabelText.toLowerCase());
			} else {
				label_.append("records");
			}

			label.setForeground(Color.DARK_GRAY);
			label.setText(label_.toString());

			logger.debug("(" + getPropertyKey() + ") updateList repaint " + size);
		}
	}

	/**
	 * Fails fast instead of returning null, so callers such as setCustomComponentListener detect a
	 * missing setTableModel call.
	 */
	public PersistentObjectTableModel<T> getTableModel() {

		if (tableModel == null) {
			throw new IllegalStateException("Table model cannot be null at this stage.");
		}

		return tableModel;
	}

	/**
	 * if set to true, then an extra column showing a link will be shown, clicking on
	 * the link opens a new window.
	 * 
	 * @param displayLink
	 */
	public void setDisplayLink(boolean displayLink) {
		this.displayLink = displayLink;
	}

	/**
	 * causes display link to be true
	 * 
	 * @param whenLinkClickedTraverseVia
	 */
	public void setWhenLinkClickedTraverseVia(String whenLinkClickedTraverseVia) {
		this.whenLinkClickedTraverseVia = whenLinkClickedTraverseVia;
		setDisplayLink(true);
	}

	/**
	 * The link column is appended to the incoming model before it is stored, and only if
	 * displayLink was set beforehand: ContactRelation gets its own renderer, other classes only
	 * when ControllerFactory has an edit controller for objectClass, so objectClass must be set
	 * first too. With displayLink false, a null model clears the field but the table keeps showing
	 * its previous model.
	 */
	public void setTableModel(PersistentObjectTableModel<T> tableModel) {

		if (displayLink) {

			if (objectClass == ContactRelation.class) {
				tableModel.getColumnModel().addColumn(
						new TableColumn(0, 10, new TableCellRendererContactRelationLink(), null));
				tableModel.displaysLink = true;
			} else {

				if (ControllerFactory.EDIT_CONTROLLERS.get(objectClass) != null) {
					tableModel.getColumnModel().addColumn(
							new TableColumn(0, 10, new TableCellRendererLink(whenLinkClickedTraverseVia), null));
					tableModel.displaysLink = true;
				}
			}
		}

		this.tableModel = tableModel;

		if (this.tableModel != null) {
			table.setModel(this.tableModel);
		}
	}

	public PersistentObjectTableColumnModel getTableColumnModel() {
		return getTableModel().getColumnModel();
	}

	/**
	 * Calls getTableModel only for its check, so attaching a listener before setTableModel throws;
	 * then refreshes button visibility and rights.
	 */
	@Override
	public void setCustomComponentListener(CustomComponentListener customComponentListener) {
		super.setCustomComponentListener(customComponentListener);
		getTableModel();
		updatePlusMinusButtons();
	}

	/**
	 * Events for other property keys, and unrecognised ids for this key, go on to CustomComponent;
	 * each handled id returns without reaching it.
	 */
	@Override
	public void dispatchEvent(CustomPropertyChangeEvent event) {

		if (event.getPropertyKey().equals(getPropertyKey())) {

			if (VALUE_SELECTED.equals(event.getId())) {

				if (event.getValue() instanceof PersistentObjectI) {

					PersistentObjectI object = (PersistentObjectI) event.getValue();
					table.highlightRowWithObject(object);
				}

				return;
			}

			if (ADD_RECORD_ACTION_PROP.equals(event.getId())) {

				if (event.getValue() == null || event.getValue() instanceof String) {
					setAddButtonAction((String) event.getValue());
				}
				return;
			}

			if (REMOVE_RECORD_ACTION_PROP.equals(event.getId())) {

				if (event.getValue() == null || event.getValue() instanceof String) {
					setRemoveButtonAction((String) event.getValue());
				}
				return;
			}

			if (LOAD_RECORD_ACTION_PROP.equals(event.getId())) {

				if (event.getValue() == null || event.getValue() instanceof String) {
					setLoadRecordAction((String) event.getValue());
				}
				return;
			}

			if (EXPRESSION_CHANGED.equals(event.getId())) {

				// Null clears the filter; a value of any other non-Expression type keeps the old
				// expression but still rebuilds the list.
				if (event.getValue() == null) {
					expression = null;
				} else if (event.getValue() instanceof Expression) {
					expression = (Expression) event.getValue();
				}

				updateList();
				updateLabel();

				return;
			}
		}

		super.dispatchEvent(event);
	}

	@Override
	public List getCurrentValue() {
		return (List) super.getCurrentValue();
	}

	/**
	 * load data and then update table
	 */
	@Override
	protected boolean loadData() {
		boolean loaded = super.loadData();

		if (loaded) {

			updateList(); // rebuild tablemodel and table

			table.adjustColumnPreferredWidths();
		}

		updateLabel();

		if (getParent() != null) {
			getParent().repaint();
		}

		return loaded;
	}

	/**
	 * Compares the cursor with the table model's list, which is the filtered and sorted one, not
	 * the raw current value.
	 */
	public boolean isLastRecordInCurrentList() {
		return (editedRowIndex == getRecordList().size() - 1);
	}

	public boolean isFirstRecordInCurrentList() {
		return (editedRowIndex == 0);
	}

	/*
	 * This method must be used with isLastRecordInCurrentList or an exception will
	 * occur if the last record in the list is selected then this method will throw
	 * an exception.
	 */
	public PersistentObjectI nextRecord() {
		return (PersistentObjectI) getRecordList().get(++editedRowIndex);
	}

	/*
	 * This method must be used with isFirstRecordInCurrentList or an exception will
	 * occur if the first record in the list is selected then this method will throw
	 * an exception.
	 */
	public PersistentObjectI previousRecord() {
		return (PersistentObjectI) getRecordList().get(--editedRowIndex);
	}

	/**
	 * Gives an empty new list rather than failing when no model has been set yet.
	 */
	public List<T> getRecordList() {

		if (this.tableModel == null) {
			return new ArrayList<T>();
		} else {
			return tableModel.getList();
		}
	}

	/**
	 * Rights changes for other keys are ignored; for this key, button visibility and enabling are
	 * recalculated after the superclass has handled the change.
	 */
	@Override
	public void dispatchEvent(AccessRightsChangeEvent event) {

		if (event.getPropertyKey() != null && event.getPropertyKey().equals(getPropertyKey())) {
			super.dispatchEvent(event);
			updatePlusMinusButtons();
		}

	}

	/**
	 * Receives the table's own sortOrderChanged and selectionChanged notifications registered in
	 * the constructor.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		if ("sortOrderChanged".equals(evt.getPropertyName())) {
			// user has changed sort order, update table
			updateList();
		} else if ("selectionChanged".equals(evt.getPropertyName())) {
			toggleButtons();
		}
	}

	public Class<? extends T> getObjectClass() {
		return objectClass;
	}

	public String getLabelText() {
		return label.getText();
	}

	/**
	 * The text shows only until the next updateLabel replaces it with the count, when displayCount
	 * is on.
	 */
	@Override
	public void setLabelText(String labelText) {
		this.baseLabelText = labelText;
		label.setText(this.baseLabelText);
	}

	public String getToolTip() {
		return label.getToolTipText();
	}

	public void getToolTip(String labelTooltip) {
		label.setToolTipText(labelTooltip);
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets both buttons directly regardless of addingAllowed, removingAllowed or rights, until
	 * toggleButtons or updatePlusMinusButtons recomputes them; disabling the table also stops the
	 * click and Enter handlers.
	 */
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;

		bAdd.setEnabled(editable);
		bRemove.setEnabled(editable);
		table.setEnabled(editable);
		
	}

	public void setObjectClass(Class<? extends T> objectClass) {
		this.objectClass = objectClass;
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	/**
	 * Stores the flag read by the click and Enter handlers and applies it to the table, keeping
	 * the two in step.
	 */
	private void setColumnSelectionAllowed(boolean columnSelectionAllowed) {
		this.columnSelectionAllowed = columnSelectionAllowed;
		table.setColumnSelectionAllowed(columnSelectionAllowed);
	}

	public boolean isRepresentingManyToManyRelation() {
		return representingManyToManyRelation;
	}

	public void setRepresentingManyToManyRelation(boolean representingManyToManyRelation) {
		this.representingManyToManyRelation = representingManyToManyRelation;
	}

	public String getAddButtonAction() {
		return addButtonAction;
	}

	/**
	 * An empty or null name hides its button; visibility and icons are both recomputed.
	 */
	public void setAddButtonAction(String addButtonAction) {
		this.addButtonAction = addButtonAction;
		updatePlusMinusButtons();
		updatePlusMinusButtonsIcons();
	}

	public String getRemoveButtonAction() {
		return removeButtonAction;
	}

	public void setRemoveButtonAction(String removeButtonAction) {
		this.removeButtonAction = removeButtonAction;
		updatePlusMinusButtons();
		updatePlusMinusButtonsIcons();
	}

	/**
	 * When exactly one of the two actions is set, its button gets the standalone plus or minus
	 * images with no pressed image; when both or neither are set, the paired default icons come
	 * back. E.g. add set and remove empty gives the plus-separate icon on add.
	 */
	public void updatePlusMinusButtonsIcons() {

		// 1 when the action is missing, 0 otherwise
		int addReqdButtonMissing = (addButtonAction == null || addButtonAction.equals("")) ? 1 : 0;
		int removeReqdButtonmissing = (removeButtonAction == null || removeButtonAction.equals("")) ? 1 : 0;

		if (removeReqdButtonmissing != 0 && addReqdButtonMissing == 0) {
			bAdd.setIcon(ResourcesUtil.imageIcon("/resources/images/plus-separate.png"));
			bAdd.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/plus-separate-disabled.png"));
			bAdd.setPressedIcon(null);
		} else if (addReqdButtonMissing != 0 && removeReqdButtonmissing == 0) {
			bRemove.setIcon(ResourcesUtil.imageIcon("/resources/images/minus-separate.png"));
			bRemove.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/minus-separate-disabled.png"));
			bRemove.setPressedIcon(null);
		} else {
			// default icons
			bAdd.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
			bAdd.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/Add_disabled.png"));
			bAdd.setPressedIcon(ResourcesUtil.imageIcon("/resources/images/Add_Pressed.png"));

			bRemove.setIcon(ResourcesUtil.imageIcon("/resources/images/Remove.png"));
			bRemove.setDisabledIcon(ResourcesUtil.imageIcon("/resources/images/Remove_disabled.png"));
			bRemove.setPressedIcon(ResourcesUtil.imageIcon("/resources/images/Remove_Pressed.png"));
		}
	}

	/**
	 * An empty or null action hides and disables its button and clears its allowed flag. Otherwise
	 * the button is shown and enabled only when editable and the user passes the keycode check,
	 * level 2 for add and 8 for remove; the flags are what toggleButtons later reads.
	 */
	public void updatePlusMinusButtons() {

		// 1 when the action is missing, 0 otherwise
		int addReqdButtonMissing = (addButtonAction == null || addButtonAction.equals("")) ? 1 : 0;
		int removeReqdButtonmissing = (removeButtonAction == null || removeButtonAction.equals("")) ? 1 : 0;

		if (addReqdButtonMissing != 0) {
			bAdd.setVisible(false);
			bAdd.setEnabled(false);

			addingAllowed = false;
		} else {
			bAdd.setVisible(true);
			bAdd.setEnabled(isEditable()
					&& LoginController.getCurrentUser().can(keycode, 2));

			addingAllowed = isEditable()
					&& LoginController.getCurrentUser().can(keycode, 2);
		}

		if (removeReqdButtonmissing != 0) {
			bRemove.setVisible(false);
			bRemove.setEnabled(false);
			removingAllowed = false;
		} else {
			bRemove.setVisible(true);
			bRemove.setEnabled(isEditable()
					&& LoginController.getCurrentUser().can(keycode, 8));

			removingAllowed = isEditable()
					&& LoginController.getCurrentUser().can(keycode, 8);
		}
	}

	public String getLoadRecordAction() {
		return loadRecordAction;
	}

	public void setLoadRecordAction(String loadRecordAction) {
		this.loadRecordAction = loadRecordAction;
	}

	public String getSelectRecordAction() {
		return selectRecordAction;
	}

	public void setSelectRecordAction(String selectedRecordAction) {
		this.selectRecordAction = selectedRecordAction;
	}

	/**
	 * Drag feedback callbacks are left empty; only drop does any work.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * An object is added only when drops are allowed, the listener is an EditController and the
	 * dropped object's class exactly equals objectClass, so a subclass fails. The accepted object
	 * is brought into the controller's context with localObject before being added under this
	 * component's property key, then a value-change event and validation follow. Any exception,
	 * including a wrong class or data flavour, rejects the drop.
	 */
	public void drop(DropTargetDropEvent dtde) {

		boolean rejected = false;
		try {

			PersistentObjectI pObjectI = (PersistentObjectI) dtde.getTransferable().getTransferData(
					PersistentObjectI.DATA_FLAVOUR);

			logger.debug("drop object is: " + isDropAllowed() + " " + getCustomComponentListener());

			// If these conditions fail the drop is neither accepted nor rejected, and finally
			// still reports it complete.
			if (isDropAllowed() && getCustomComponentListener() != null
					&& getCustomComponentListener() instanceof EditController) {

				EditController controller = (EditController) getCustomComponentListener();

				if (getObjectClass() == null || getObjectClass() != pObjectI.getClass()) {
					throw new RuntimeException("Invalid drop object");
				} else {
					pObjectI = controller.getContext().localObject(pObjectI);
					logger.debug("dropped and about to add: " + pObjectI);
					dtde.acceptDrop(DnDConstants.ACTION_LINK);

					controller.getRecord().addValueForKey(getPropertyKey(), pObjectI);
					controller.fireEvent(new CustomValueChangeEvent(controller, getPropertyKey()));

					this.setBorder(null);

					controller.processValidation();
				}

			}

		} catch (Exception e) {
			logger.debug("Error during drop", e);

			dtde.rejectDrop();
			rejected = true;
		} finally {
			// Runs after an accept, and also when the drop was ignored; rejectDrop() has already
			// completed a rejected drop.
			if (!rejected) dtde.dropComplete(true);
		}

	}

	public boolean isDisplayCount() {
		return displayCount;
	}

	/**
	 * Takes effect on the next updateLabel; switching it off leaves the last label text in place.
	 */
	public void setDisplayCount(boolean displayCount) {
		this.displayCount = displayCount;
	}

	public boolean isDropAllowed() {
		return dropAllowed;
	}

	public void setDropAllowed(boolean dropAllowed) {
		this.dropAllowed = dropAllowed;
	}

	public boolean isDragAllowed() {
		return dragAllowed;
	}

	/**
	 * Also turns on the table's own drag support, which is separate from accepting drops.
	 */
	public void setDragAllowed(boolean dragAllowed) {
		this.dragAllowed = dragAllowed;
		table.setDragEnabled(dragAllowed);
	}


	public boolean getRemoveButtonDeletesFromDb() {
		return removeButtonDeletesFromDb;
	}

	public void setRemoveButtonDeletesFromDb(boolean removeButtonDeletesFromDb) {
		this.removeButtonDeletesFromDb = removeButtonDeletesFromDb;
	}

	public Expression getExpression() {
		return expression;
	}

	/**
	 * Unlike the EXPRESSION_CHANGED event, this does not rebuild the list; the filter applies from
	 * the next updateList.
	 */
	public void setExpression(Expression expression) {
		this.expression = expression;

	}

	public JButton getAddButton() {
		return bAdd;
	}

	/**
	 * Shows a message only while editable and with a non-blank description: warnings colour the
	 * label dark blue, other failures dark red, and both turn on per-row validation display. Any
	 * other case clears the label's validation, resets it to black and turns row display off.
	 */
	@Override
	public void setValidation(final ValidationFailure validation) {

		// override Field code so we can set Color.BLUE for warnings
		if (getEditable() && validation != null && validation.getDescription() != null
				&& !validation.getDescription().trim().equals("") && getEditable()) {

			if (validation instanceof ValidationWarning) {

				if (label != null) {
					label.setValidation(validation);
					label.setForeground(Color.BLUE.darker());
				}

				table.setDisplayValidationForRows(true);

			} else {

				if (label != null) {
					label.setValidation(validation);
					label.setForeground(Color.RED.darker());
				}

				table.setDisplayValidationForRows(true);
			}

		} else {

			if (label != null) {
				label.setValidation(null);
				label.setForeground(Color.BLACK);
			}

			table.setDisplayValidationForRows(false);
		}

	}

	public void setCanDeselectRows(boolean canDeselectRows) {
		table.setCanDeselectRows(canDeselectRows);
	}

	/**
	 * Skipped on an empty table, where the interval end would be -1.
	 */
	public void deselectAllRecords() {

		if (table.getRowCount() > 0) {
			table.removeRowSelectionInterval(0, table.getRowCount() - 1);
		}

	}

	/**
	 * Overrides the rights-based value from updatePlusMinusButtons until that method runs again.
	 */
	public void setAddButtonEnabled(boolean enabled) {
		bAdd.setEnabled(enabled);
		addingAllowed = enabled;
	}

	/**
	 * Listeners attach to the table's selection model directly, so they see every row selection
	 * change rather than the selectionChanged property used here.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}
}
