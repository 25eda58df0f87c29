/*
 * A Swing table for persistent-object rows. It sorts when a header is clicked, paints alternating
 * row colours (also below the last row) and its own vertical column lines, and colours rows by
 * each object's special colours or validation result. Header clicks fire SORT_ORDER_CHANGED; row
 * clicks, drags and arrow keys fire SELECTION_CHANGED. Most row access casts the model to
 * PersistentObjectTableModel, so one should be installed through setModel. setModel also adopts
 * that model's column model and picks the first sortable column. Dragging is started by a gesture
 * recognizer built at field initialisation, and it carries the selected row object.
 */
package ish.view.components;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.oncourse.view.cell.TableCellRendererLink;
import ish.oncourse.view.cell.TableHeaderCellRenderer;
import ish.validation.ValidationResult;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Of the DragSourceListener methods, only dragGestureRecognized does any work; the others are
 * empty.
 */
public class Table extends JTable implements DragSourceListener, DragGestureListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Table.class);
	/**
	 * Checked in dragGestureRecognized; with the default of false, no drag ever starts.
	 */
	private boolean dragAllowed = false;
	/**
	 * Only stored and returned by its accessors here; paintColumnLines reads the model's own
	 * displaysLink flag instead.
	 */
	private boolean displayLinks = false;

	// TODO move those somewhere more convenient
    public static final String SELECTION_CHANGED = "selectionChanged";
	/**
	 * Both names are fired with two different placeholder strings, so PropertyChangeSupport never
	 * drops the event as unchanged; listeners should react to the name only.
	 */
	public static final String SORT_ORDER_CHANGED = "sortOrderChanged";

	/**
	 * colorForRow gives this colour to even indexes (0, 2, ...) and the EVEN colour to odd
	 * indexes.
	 */
	public static Color ROW_BACKGROUND_COLOUR_ODD = new Color(252, 252, 252);
	public static Color ROW_BACKGROUND_COLOUR_EVEN = new Color(0xED, 0xF3, 0xFE);

	/**
	 * When true, prepareRenderer runs validateForSave on the row object for every cell it renders.
	 */
	private boolean displayValidationForRows = false;
	/**
	 * Read by tableMouseClicked to decide whether a click below the last row clears the selection.
	 */
	private boolean canDeselectRows = true;

	// Objects needed for Dragging
	DragSource dragSource = new DragSource();

	/**
	 * Built while fields are initialised, before the constructor body runs, with this table as
	 * both component and listener and only the link action allowed.
	 */
	DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK,
			this);

    /**
     * A single shared instance, assigned by setModel to every column of a
     * PersistentObjectTableColumnModel.
     */
    private TableHeaderCellRenderer headerRenderer = new TableHeaderCellRenderer();

	/** Creates new form JTable */
    public Table() {
		// Field initialisers have already run, so headerRenderer is non-null when initComponents
		// calls the overridden setModel.
		initComponents();
		// A standard JTable client property: editing is stopped when focus leaves the table.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		getTableHeader().setReorderingAllowed(true);

		// grid lines
		setShowVerticalLines(false);

		// resize all columns proportionally when the table width changes
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (isEnabled() && getColumnModel() instanceof PersistentObjectTableColumnModel) {
					PersistentObjectTableColumnModel cm = (PersistentObjectTableColumnModel) getColumnModel();

					// This is a view index and is -1 when the click falls outside every column,
					// which the check below rejects.
					int index = getTableHeader().columnAtPoint(e.getPoint());

					if (index >= 0 && cm.isColumnSortable(index)) {
						// The second argument is false when Shift is held and true otherwise; the
						// column model decides how that changes the sort list.
						cm.setSortColumn(index, !(e.isShiftDown()));
						getTableHeader().repaint();

						// Notify listeners that the sort order has changed
						Table.this.firePropertyChange(SORT_ORDER_CHANGED, "different", "values");
					}
				}
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
						&& isEnabled()) {
					// Key listeners run before the table's key bindings move the selection, so the
					// event is deferred until the new row is selected.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
                            Table.this.firePropertyChange(SELECTION_CHANGED, "oldValue", "newValue");
						}
					});
				}
			}
		});

		// Custom renderers get clicks with x made relative to their own column. Example: with
		// column widths 100 and 80, a click at x=130 in column 1 arrives as x=30.
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				Point p = event.getPoint();
				if (p != null) {
					int row = rowAtPoint(p);
					int column = columnAtPoint(p);

					TableCellRenderer renderer = getCellRenderer(row, column);
					if (renderer instanceof ish.oncourse.view.cell.TableCellRenderer) {
						int x = (int) p.getX();
						if (column > 0) {
							for (int i = 0; i < column; i++) {
								x -= getColumnModel().getColumn(i).getWidth();
							}
						}

						// y is left in table coordinates, not made relative to the row.
						int y = (int) p.getY();

						((ish.oncourse.view.cell.TableCellRenderer) renderer).mouseClicked(new MouseEvent(
								(Table) event.getSource(), event.getID(), event.getWhen(), event
										.getModifiers(), x, y, event.getClickCount(), false, event
										.getButton()));
					}
				}
			}
		});

		// Computed once, from the empty placeholder model; installing a later model does not
		// update it.
		setPreferredScrollableViewportSize(getPreferredSize());
	}

	/**
	 * JTable.setModel may build default columns first; a PersistentObjectTableModel's own column
	 * model then replaces them.
	 */
	public void setModel(TableModel tableModel) {
		super.setModel(tableModel);

		if (tableModel instanceof PersistentObjectTableModel) {
			super.setColumnModel(((PersistentObjectTableModel) tableModel).getColumnModel());
		}

        // Header renderers are set on every column from getTableColumns. The sort loop then picks
        // the lowest sortable index; if column 0 is unsortable and column 1 is sortable,
        // setSortColumn(1, true) is called.
        if (getColumnModel() instanceof PersistentObjectTableColumnModel) {
            for (TableColumn column : ((PersistentObjectTableColumnModel)getColumnModel()).getTableColumns()) {
                column.setHeaderRenderer(headerRenderer);
            }
			// Select the first column for sorting
			for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
				if (((PersistentObjectTableColumnModel) getColumnModel()).isColumnSortable(i)) {
					((PersistentObjectTableColumnModel) getColumnModel()).setSortColumn(i, true);
					break;
				}
			}
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The header is a separate component, so it must be repainted explicitly to reflect the
		// new enabled state.
		getTableHeader().repaint();
	}

	/**
	 * Returns the sorted direction of the passed in column. Note that this
	 * value depends on whether control or shift was used when clicking. It
	 * should not be confused with the ordering of the column, which depends on
	 * the order in which columns were added to the sort list.
	 */
	public int sortedDirection(int column) {
		// Throws ClassCastException unless a PersistentObjectTableModel is installed.
		return ((PersistentObjectTableModel) getModel()).getColumnModel().sortedDirection(column);
	}

	/**
	 * This will reset the columns preferedWidth so that it shows all the values
	 * up to the 20th row.
	 */
	public void adjustColumnPreferredWidths() {

		// Samples at most the first 20 rows. Icon and link columns are pinned to the icon width
		// plus 2 (a 16-pixel icon gives 18) or to 20. Other columns take the widest preferred size
		// among the rendered cells.
		for (int col = 0; col < getColumnCount(); col++) {
			int width = 0;
			TableColumnModel columnModel = getColumnModel();
			TableColumn column = columnModel.getColumn(col);
			TableCellRenderer cellRenderer = null;

			for (int row = 0; row < Math.min(20, getRowCount()); row++) {

				Object value = getValueAt(row, col);
				cellRenderer = getCellRenderer(row, col);
				if(cellRenderer instanceof TableCellRendererIcon || cellRenderer instanceof TableCellRendererLink){
					if (value instanceof Icon)
						width = ((Icon) value).getIconWidth() + 2;
					else
						width = 20;
					break;
				}
				if(cellRenderer != null){
					Component renderer =
						cellRenderer.getTableCellRendererComponent(this, value, false, false, row, col);
					Dimension size = renderer.getPreferredSize();
					width = Math.max(size.width, width);
				}
			}
			// The choice uses the renderer of the last sampled row; with no rows, cellRenderer
			// stays null and the width is set to 0.
			if(cellRenderer instanceof TableCellRendererIcon || cellRenderer instanceof TableCellRendererLink){
				column.setMinWidth(width);
				column.setMaxWidth(width);
			}else{
				column.setWidth(width);
				column.setPreferredWidth(width);
			}
		}
	}
	public void paintComponent(Graphics g)
	{
		// Row painting comes first; the filler rows and column lines are drawn over it so they
		// stay visible.
		super.paintComponent(g);
		paintEmptyRows(g);
		paintColumnLines(g);
	}

	/**
	 * this colours wholes past the last row in case you scroll past the lastrow
	 * in the display
	 * @param g
	 */
	protected void paintEmptyRows(Graphics g)
	{
		int rowCount = getRowCount();
		Rectangle clip = g.getClipBounds();
		// This runs only when the rows end above the clip bottom. Example: with rowHeight 16, 3
		// rows and a clip at y=0 with height 100, indexes 3 to 6 are filled, covering y 48 to 112.
		if (rowCount*rowHeight < clip.y + clip.height)
		{
			for (int i = Math.max(rowCount, clip.y/rowHeight); i <= (clip.y + clip.height)/rowHeight; ++i)
			{
				g.setColor(colorForRow(i));
				g.fillRect(clip.x,i*rowHeight,clip.width,rowHeight);
			}
		}
	}

	protected void paintColumnLines(Graphics g)
	{
        Rectangle clip = g.getClipBounds();
        int linePosition = 0;
        // No line is drawn after the last column, or after the last two when the model displays
        // links. Example: 5 columns with links gives lines after columns 0, 1 and 2.
        int numberOfColumns = getColumnCount() - ((getModel() instanceof PersistentObjectTableModel && ((PersistentObjectTableModel) getModel()).displaysLink) ? 2 : 1);
        for (int i = 0; i < numberOfColumns; i++) {
            TableColumn column = getColumnModel().getColumn(i);
            linePosition += column.getWidth();
            g.setColor(Color.LIGHT_GRAY);
            // Drawn one pixel in, on the last pixel of each column.
            g.drawLine(linePosition - 1, clip.y, linePosition - 1, clip.y + clip.height);
        }
    }

	/**
	 * Overridden to return true if the viewports height is larger than the
	 * tables height
	 */
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			// Letting the table stretch to a taller viewport is what gives paintEmptyRows the area
			// below the last row to fill.
			return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
		} else
			return false;
	}

	/**
	 * Converts the column index to view coords then gets it. Sometimes when you
	 * move columns around the Column index doesn't match the index that the
	 * table model expects.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be queried
	 * @param columnIndex
	 *            the column whose value is to be queried
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The index passes through convertColumnIndexToView, and JTable.getValueAt then maps that
		// result from view to model.
		return super.getValueAt(rowIndex, convertColumnIndexToView(columnIndex));
	}

	public Color colorForRow(int viewIndex)
	{
		// Filler rows past the model's row count are never selected (see isRowSelected), so they
		// get the alternating colours.
		if (isRowSelected(viewIndex))
		{
			/**
			 * darker for even rows
			 * brighter for odd rows
			 */
			if (viewIndex%2 ==0)
				return (UIManager.getColor("Table.selectionBackground"));
			else
				return (UIManager.getColor("Table.selectionBackground").brighter());
		}
		return (viewIndex%2== 0 ? ROW_BACKGROUND_COLOUR_ODD
				: ROW_BACKGROUND_COLOUR_EVEN);

	}

	/**
	 * Gets displays selected or unselected correctly depending on the rows
	 * position
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
			int vColIndex) {
		// The message's column name comes from the model using vColIndex as a model index.
		if (renderer == null)
			throw new IllegalArgumentException("please set the renderer for " + rowIndex + ", " + vColIndex +
					" (" + getModel().getColumnName(vColIndex) + ")");

		// Get the status for the current row.

		boolean isSelected = selectionModel.getLeadSelectionIndex() == rowIndex;
		// Both lead indexes are used only to work out hasFocus, which is true just for the lead
		// cell while the table owns focus.
		boolean isFocused = columnModel.getSelectionModel()
				.getLeadSelectionIndex() == vColIndex;

		boolean hasFocus = isSelected && isFocused && isFocusOwner();

		Component c = renderer.getTableCellRendererComponent(this, getValueAt(rowIndex, vColIndex),
				isCellSelected(rowIndex, vColIndex), hasFocus, rowIndex, vColIndex);

		// set the rows background colour to the standard colour
		if (getRow(rowIndex) != null) {
			// getRow casts the model. The placeholder DefaultTableModel has no rows, so it never
			// reaches this point.
			Color specialColour = getRow(rowIndex)
					.getSpecialColorForTableBackground();

			// A non-null special colour from the row object overrides the alternating or selection
			// colour.
			if (specialColour == null) {
				c.setBackground(colorForRow(rowIndex));
			}
			else
			{
				c.setBackground(specialColour);
			}

			specialColour = getRow(rowIndex)
					.getSpecialColorForTableForeground();
			if(specialColour==null)
			{
			if(isRowSelected(rowIndex))
			{
				c.setForeground(UIManager.getColor("Table.selectionForeground"));
			}
			else
			{
				c.setForeground(UIManager.getColor("Table.foreground"));
			}
			}
			else
				c.setForeground(specialColour);
		}

		c.setFont(getFont());

		// Validation colours override any colour set above. Warnings are checked before failures,
		// and the tooltip shows only the first message.
		if(displayValidationForRows && (getModel() instanceof PersistentObjectTableModel))
		{
			// The view row index is used directly as the index into the model's list.
			Object rowObject = ((PersistentObjectTableModel) getModel()).getList().get(rowIndex);
			if(rowObject instanceof PersistentObject)
			{
				ValidationResult result = new ValidationResult();
				((PersistentObject)rowObject).validateForSave(result);
				if(result.hasWarnings())
				{
					c.setBackground(StyleManager.VALIDATION_WARNING_COLOR);
					if(c instanceof JComponent)
						((JComponent)c).setToolTipText(result.getWarnings().get(0).getDescription());
				}else if(result.hasFailures())
				{
					c.setBackground(StyleManager.VALIDATION_ERROR_COLOR);
					if(c instanceof JComponent)
						((JComponent)c).setToolTipText(result.getFailures().get(0).getDescription());
				}
			}
		}

		return c;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		// A one-column placeholder with no rows; it goes through the overridden setModel, which
		// skips its persistent-object branches.
		setModel(new DefaultTableModel(new Object [][] {}, new String [] { "Loading..."}));
		setDoubleBuffered(true);
		setGridColor(new java.awt.Color(153, 153, 153));
		// With zero spacing and no built-in grid lines, paintColumnLines supplies the only
		// vertical separators.
		setIntercellSpacing(new Dimension(0, 0));
		setShowHorizontalLines(false);
		
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (isEnabled()) {
					tableMouseClicked(evt);
				}
			}
		});
		// Drags take the same path as clicks, so every drag motion fires SELECTION_CHANGED.
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				if (isEnabled()) {
					tableMouseClicked(evt);
				}
			}
		});
		
	}

	private void tableMouseClicked(MouseEvent evt) {
		if (isEnabled()) {
			// True when the click is below the last row. Example: with rowHeight 16 and 4 rows,
			// any y above 64 qualifies, but only if something is selected.
			if ((getRowCount() * rowHeight) < (evt.getY()) && getSelectedRows().length > 0)
				// User clicked below a row && rows are selected && can deselect
				// rows
				if (canDeselectRows) {
					try {
						// Clears all rows; a failure is logged, and the event below still fires.
						removeRowSelectionInterval(0, Math.max(getRowCount() - 1, 0));
					} catch (Exception e) {
						logger.error("Error while processing mouse clicks. (event:" + evt + ")", e);
					}
				}
			// Fired on every enabled click or drag, whether or not the selection changed.
			firePropertyChange(SELECTION_CHANGED, "oldValue", "newValue");
		}
	}

	/*
	 * DragSourceListener interface method implementations
	 */
	public void dragEnter(DragSourceDragEvent dsde) {}

	public void dragOver(DragSourceDragEvent dsde) {}

	public void dropActionChanged(DragSourceDragEvent dsde) {}

	public void dragExit(DragSourceEvent dse) {}

	public void dragDropEnd(DragSourceDropEvent dsde) {}

	/**
	 * Called when the drag event has been initiated. Starts dragging the
	 * selected row if dragging is allowed.
	 * 
	 * @param event
	 *            - event to handle
	 */
	public void dragGestureRecognized(java.awt.dnd.DragGestureEvent event) {
		logger.debug("drag. getSelectedRow: ");
		// The selected row object is handed to startDrag as the drag's Transferable.
		if (isDragAllowed() && isEnabled() && getSelectedRow() < getRowCount() && getSelectedRow() > -1) {
			dragSource.startDrag(event, Cursor.getDefaultCursor(), ((PersistentObjectTableModel) getModel())
					.getRow(getSelectedRow()), this);
		}
	}

	/**
	 * Returns null, and logs, when no row is selected.
	 */
	public PersistentObjectI getRowSelected() {
		int selectedRow = getSelectedRow();
		if (selectedRow < 0) {
			logger.info("No row selected");
			return null;
		}

		return getRow(selectedRow);

	}

    public PersistentObjectI getRow(int selectedRow) {
		return ((PersistentObjectTableModel) getModel()).getRow(selectedRow);
	}
	/**
	 * Rows at or past the model's row count, such as the filler rows, report as unselected.
	 */
	public boolean isRowSelected(int row) {
		if (row < getModel().getRowCount())
			return super.isRowSelected(row);
		else
			return false;
	}

	public void highlightRowWithObject(PersistentObjectI object)
	{
		// Clearing comes first, so a null object or one not in the model leaves nothing selected.
		getSelectionModel().clearSelection();
        if (object == null || getModel() == null)
            return;
		// A negative index (object not found) leaves the selection empty.
		int rowToSelect = ((PersistentObjectTableModel) getModel()).indexOfObject(object);

		if (rowToSelect >= 0) {
			getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
		}
	}

	public boolean isDragAllowed() {
		return dragAllowed;
	}

	public void setDragAllowed(boolean dragAllowed) {
		this.dragAllowed = dragAllowed;
	}
	public boolean getDisplayLinks()
	{
		return displayLinks;
	}
	public void setDisplayLinks(boolean displayLinks)
	{
		this.displayLinks = displayLinks;
	}

	/**
	 * Causes the row to be drawn in a 'danger' colour if the object has
	 * validation problems
	 * 
	 * @param displayValidationForRows
	 */
	public void setDisplayValidationForRows(boolean displayValidationForRows)
	{
		this.displayValidationForRows = displayValidationForRows;
	}

	public boolean getDisplayValidationForRows()
	{
		return displayValidationForRows;
	}

	public void setCanDeselectRows(boolean bool)
	{
		canDeselectRows  = bool;
	}

	/**
	 * Only columns that allow tooltips show the row object's validation tooltip; all other cases
	 * return null.
	 */
	public String getToolTipText(MouseEvent event) {
		TableColumn tc = getColumnModel().getColumn(columnAtPoint(event.getPoint()));
		if (tc instanceof PersistentObjectTableColumn) {
			if (((PersistentObjectTableColumn) tc).getTooltipAllowed()) {
				int row = rowAtPoint(event.getPoint());
				if (row >= 0)
					return getRow(row).getValidationTooltip();
			}
		}
		return null;
	}
	
	/**
	 * Applies the same icon and link sizing as adjustColumnPreferredWidths but leaves every other
	 * column's width untouched.
	 */
	public void adjustSpecialColumnPreferredWidths() {
		for (int col = 0; col < getColumnCount(); col++) {
			int width = 0;
			TableColumnModel columnModel = getColumnModel();
			TableColumn column = columnModel.getColumn(col);
			TableCellRenderer cellRenderer = null;

			for (int row = 0; row < Math.min(20, getRowCount()); row++) {

				Object value = getValueAt(row, col);
				cellRenderer = getCellRenderer(row, col);
				if(cellRenderer instanceof TableCellRendererIcon || cellRenderer instanceof TableCellRendererLink){
					if (value instanceof Icon)
						width = ((Icon) value).getIconWidth() + 2;
					else
						width = 20;
					break;
				}
			}
			if(cellRenderer instanceof TableCellRendererIcon || cellRenderer instanceof TableCellRendererLink){
				column.setMinWidth(width);
				column.setMaxWidth(width);
			}
		}
	}
}
