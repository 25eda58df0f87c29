/*
 * A Swing list panel that shows a filter tree and a record table side by side in a split pane,
 * under a top row holding a search field, a progress throbber and cog, new and delete buttons. The
 * constructor runs initComponents, which creates the tree, table and buttons before the split and
 * layout use them; it then binds the table to the controller's table model. Clicking a selectable
 * tree node toggles it, recomputes the combined tree expression, passes it to the controller as
 * the filter and reloads the list. Group nodes get record counts through foxtrot jobs. A
 * double-click or Enter on the table opens the single selected record through the edit action.
 */
package ish.view.components;

import foxtrot.Job;
import foxtrot.Worker;

import ish.oncourse.AngelApp;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.OpenEditViewAction;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ListController;
import ish.oncourse.view.cell.ListViewTreeCellRenderer;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.oncourse.view.cell.ListViewTreeNode.ListFilterDisplayNode;
import ish.oncourse.view.cell.ListViewTreeNode.ListViewTreeNodeModel;
import ish.util.SwingUtil;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.clairvoyance.ListViewSearchField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

/**
 * T is the persistent type shown in the table rows; the panel registers itself as the mouse
 * listener of its own filter tree.
 */
public class OutputList<T extends PersistentObjectI> extends ViewPanel implements
        MouseListener {
    private static final Logger logger;
    /**
     * Property name fired when a popup trigger hits a tag node; the old value is the mouse event
     * and the new value is the clicked node.
     */
    public static final String NODE_RIGHCLICKED_ACTION = "node_right_clicked";
    private static final long serialVersionUID = 1L;

    static {
        logger = Logger.getLogger(OutputList.class);
    }

    /**
     * Loaded once for the class and shared by every instance as the progress label's icon.
     */
    private static final ImageIcon ICON_PROGRESS =
            ResourcesUtil.imageIcon("/resources/images/throbber.gif");
    protected JSplitPane split;

    /**
     * Root of the filter tree, created lazily by getTopFilterTreeNode; it stays null until the
     * first call, which happens inside initTree.
     */
    private DefaultMutableTreeNode topNode;
    private Label progress;

    public OutputList(final ListController<T> controller) {
        super(controller);
        progress = new Label();
        setSize(600, 400);
        initComponents();
        // The model can only be set here because the table is created by initTable, which
        // initComponents calls.
        table.setModel(getController().getTableModel());
        addPropertyChangeListener(getViewController());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Sort order and selection property changes on the table are handed to the controller.
        table.addPropertyChangeListener("sortOrderChanged",
                getController());
        table.addPropertyChangeListener("selectionChanged", getController());
        table.setFont(StyleManager.ListCellFont);

        // Invoking the escapeAction entry of this panel's action map disposes the controller.
        this.getActionMap().put("escapeAction", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent ae) {
                getController().dispose();
            }
        });
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds a subtree recursively: each display node becomes a selectable child, and the
     * controller is then asked for further nodes keyed by that child's display label. Recursion
     * ends where the controller returns null or an empty list; a null list or null parent does
     * nothing.
     */
    private void addCustomDisplayNodesToTreeNode(
            final List<ListFilterDisplayNode> list, final ListViewTreeNode node) {
        if ((list != null) && (node != null)) {
            for (final ListFilterDisplayNode n : list) {
                final ListViewTreeNodeModel model = new ListViewTreeNodeModel(n);
                final ListViewTreeNode child = new ListViewTreeNode(model, true, this);
                node.add(child);
                addCustomDisplayNodesToTreeNode(
                        getController()
                                .getCustomDisplayNodesForKey(n.getDisplayLabel()), child);
            }
        }
    }

    /**
     * Mirrors a tag and all its descendants as tree nodes, one level deeper per child tag. Depth 0
     * marks a tag group, which becomes a non-selectable header; every deeper tag is selectable.
     */
    private void addNodeBasedDisplayNodesToTree(final DefaultMutableTreeNode node,
                                                final Tag tag, final int depth) {

        if ((node != null) && (tag != null)) {
            final ListFilterDisplayNode nodeTag = new ListFilterDisplayNode() {

                public String getDisplayLabel() {
                    // The label falls back to the full tag name when the short name is null or
                    // empty, so a tag with short name "" and name "Art" shows "Art".
                    String shortName = tag.getShortName();
                    if ((shortName == null) || "".equals(shortName)) {
                        shortName = tag.getName();
                    }
                    return shortName;
                }

                public boolean getIsInitiallySelected() {
                    return false;
                }

                public Expression getListQualifier() {
                    // The filter expression for a tag node is built by the controller, not by the
                    // tag itself.
                    return getController().getListQualifierForNode(tag);
                }

            };
            final ListViewTreeNodeModel model =
                    new ListViewTreeNodeModel(nodeTag, tag, false);
            final ListViewTreeNode child = new ListViewTreeNode(model, true, this);
            // A non-selectable header is ignored by mouseClicked, and updateCountForTreeNode can
            // give it a count when it has selectable children.
            child.setCannotBeSelected(depth == 0 ? true : false);
            node.add(child);
            for (final Tag childTag : tag.getChildTags()) {
                addNodeBasedDisplayNodesToTree(child, childTag, depth + 1);
            }

        }

    }

    public int getSplitDividerLocation() {
        return split.getDividerLocation();
    }

    public void setSplitDividerLocation(final int location) {
        split.setDividerLocation(location);
    }

    /**
     * The unchecked cast holds only if the panel was built with a ListController, which the
     * constructor's parameter type requires.
     */
    @SuppressWarnings("unchecked")
    private ListController<T> getController() {
        return (ListController<T>) getViewController();
    }

    public void setProgressVisible(final boolean visible) {
        progress.setVisible(visible);
    }

    public void adjustColumns() {
        table.adjustColumnPreferredWidths();
    }

    protected void initTree() {
        // Calling this first builds the whole filter tree through initFilterTree before the JTree
        // is created over it.
        final DefaultMutableTreeNode topFilterTreeNode = getTopFilterTreeNode();

        nodeTree = new JTree(topFilterTreeNode) {
            private static final long serialVersionUID = 1L;

            // A path count of 2 is the invisible root plus one group, so any collapse of a group
            // is turned into an expand; a filter under a group has path count 3 and can still
            // collapse.
            protected void setExpandedState(TreePath path, boolean state) {
                if (path.getPathCount() == 2) {
                    state = true;
                }
                super.setExpandedState(path, state);
            }

        };

        // Expands each top-level group once so its filters are visible from the start.
        int childCount = topFilterTreeNode.getChildCount();
        for (int count = 0; count < childCount; count++) {
            DefaultMutableTreeNode groupNode =
                    (DefaultMutableTreeNode) nodeTree.getModel().getChild(
                            topFilterTreeNode, count);
            nodeTree.expandPath(new TreePath(groupNode.getPath()));
        }

        // Hiding the root makes the groups appear as the top level.
        nodeTree.setRootVisible(false);
        nodeTree.setCellRenderer(new ListViewTreeCellRenderer());
        nodeTree.addMouseListener(this);
        nodePane = new JScrollPane(nodeTree);
        // A minimum width of 0 lets the split divider hide the tree completely.
        nodePane.setMinimumSize(new Dimension(0, -1));
    }

    protected void initTable() {
        table = new Table();
        table.setBorder(null);
        recordPane = new JScrollPane(table);
        recordPane.setBackground(new Color(200, 200, 200));

        recordPane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        recordPane.setFocusable(false);

        table.setDragAllowed(true);
        // The edit action's strategy calls loadAttempt, so actionPerformed(null) on it opens the
        // selected record.
        editAction = new OpenEditViewAction();
        editAction.setActionStrategy(new IActionStrategy() {
            public void execute(EventObject ev) {
                loadAttempt();
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent eve) {
                // Clicks are ignored while the edit action or the panel is disabled.
                if (getEditAction().isEnabled() && isEnabled()) {
                    // A popup trigger goes to the controller's popup handler only with more than
                    // one highlighted record; otherwise the click falls through to the click-count
                    // checks, so a single click reports a selection change.
                    if (SwingUtil.isMouseEventAPopupTrigger(eve)
                            && (highlightedRecords().size() > 1)) {
                        getController().handlePopupRequest(eve, highlightedRecords());
                    } else if (eve.getClickCount() == 2) {
                        getEditAction().actionPerformed(null);
                    } else {
                        getController().recordSelectionChanged(highlightedRecords());
                    }

                }
            }
        });

        table.addKeyListener(new KeyAdapter() {

            public void keyPressed(final KeyEvent e) {
                // Enter opens the selected record, subject to the same single-row checks in
                // loadAttempt.
                if (isEnabled() && table.isEnabled()
                        && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
                    getEditAction().actionPerformed(null);
                }
            }
        });
    }

    protected void initButtons() {
        // The three buttons are icon-only, with empty label text; the rollover icon reuses the
        // pressed image, and the property keys name their actions.
        bNew = new Button();
        bDelete = new Button();
        bCog = new Button();
        // Only the new button is given an action key, VK_N.
        bNew.setActionKey(KeyEvent.VK_N);
        bNew.setBorderPainted(false);
        bNew.setContentAreaFilled(false);
        bNew.setDisabledIcon(ResourcesUtil
                .imageIcon("/resources/images/Add_disabled.png"));
        bNew.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
        bNew.setLabelText("");
        bNew.setPressedIcon(ResourcesUtil
                .imageIcon("/resources/images/Add_pressed.png"));
        bNew.setPropertyKey("action_new");
        bNew.setRolloverIcon(ResourcesUtil
                .imageIcon("/resources/images/Add_pressed.png"));
        bDelete.setBorderPainted(false);
        bDelete.setContentAreaFilled(false);
        bDelete.setDisabledIcon(ResourcesUtil
                .imageIcon("/resources/images/Remove_disabled.png"));
        bDelete.setIcon(ResourcesUtil.imageIcon("/resources/images/Remove.png"));
        bDelete.setLabelText("");
        bDelete.setPressedIcon(ResourcesUtil
                .imageIcon("/resources/images/Remove_pressed.png"));
        bDelete.setPropertyKey("action_delete");
        bDelete.setRolloverIcon(ResourcesUtil
                .imageIcon("/resources/images/Remove_pressed.png"));
        bCog.setBorderPainted(false);
        bCog.setContentAreaFilled(false);
        bCog.setIcon(ResourcesUtil.imageIcon("/resources/images/cog_small.png"));
        bCog.setPressedIcon(ResourcesUtil
                .imageIcon("/resources/images/cog_small_over.png"));
        bCog.setRolloverIcon(ResourcesUtil
                .imageIcon("/resources/images/cog_small_over.png"));
        bCog.setLabelText("");
        bCog.setPropertyKey("action_cog");
    }

    /**
     * Hook called by initComponents once the split exists; subclasses override it to place a
     * different component on the right.
     */
    protected void setupMainSplitComponents() {
        split.setLeftComponent(nodePane);
        split.setRightComponent(recordPane);

    }

    /**
     * The order matters: the tree, table and buttons must exist before setupMainSplitComponents
     * and the layout refer to them.
     */
    protected void initComponents() {
        this.setFocusable(false);
        this.setMinimumSize(new Dimension(300, 200));
        this.setPreferredSize(new Dimension(600, 400));

        // The throbber stays hidden until setProgressVisible(true).
        progress = new Label();
        progress.setText(null);
        progress.setIcon(ICON_PROGRESS);
        progress.setVisible(false);

        initTree();
        initTable();
        initButtons();

        split = new JSplitPane();
        split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        split.setBorder(null);
        split.setOneTouchExpandable(true);

        setupMainSplitComponents();

        txtSearch = new ListViewSearchField<T>() ;
        txtSearch.setMinimumSize(new java.awt.Dimension(210, 28));
        txtSearch.setPreferredSize(new java.awt.Dimension(210, 28));
        txtSearch.setSize(new java.awt.Dimension(210, 28));
        txtSearch.setMaximumSize(new java.awt.Dimension(210, 28));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        // Top row: the search field, a 3-pixel gap, the throbber, a gap that grows to fill the
        // width, the cog, a 10-pixel gap, then new and delete. Below it the split is at least 400
        // wide and stretches.
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup()
                        .add(
                                layout
                                        .createSequentialGroup()
                                        .add(txtSearch)
                                        .add(3, 3, 3)
                                        .add(progress, 23, 23, 23)
                                        .add(0, 0, Short.MAX_VALUE)
										.add(bCog, 23, 23, 23)
                                        .add(10, 10, 10)
                                        .add(bNew, 23, 23, 23)
                                        .add(bDelete, 22, 23, 23))
                        .add(
                                layout.createSequentialGroup().add(split, 400, 400,
										Short.MAX_VALUE)));
        // Top-row items are vertically centered at a height of 23; a 1-pixel gap separates them
        // from the split, which is at least 300 high and absorbs extra height.
        layout.setVerticalGroup(layout.createSequentialGroup().add(
                layout
                        .createParallelGroup(GroupLayout.CENTER)
                        .add(txtSearch, 23, 23, 23)
						.add(progress).add(bCog, 23, 23, 23)
                        .add(bNew, 23, 23, 23)
                        .add(bDelete, 23, 23, 23))
                .add(1, 1, 1).add(split, 300, 300, Short.MAX_VALUE));
    }

    public JTable getTableView() {
        // The viewport's first component is the table that initTable placed in recordPane.
        return (JTable) getRecordPane().getViewport().getComponent(0);
    }

    protected void updateAttempt() {
        // Reloading is delegated entirely to the controller.
        getController().updateList();
    }

    public JTable getRecordScreenTable() {
        return table;
    }

    protected void loadAttempt() {
        // Only one selected row, on an enabled table, with the edit action enabled, opens a
        // record. Any exception from loading is logged.
        if (table.isEnabled() && (table.getSelectedRows().length == 1)
                && getEditAction().isEnabled()) {
            try {
                // The controller receives both the record and its selected row index.
                getController().loadRecord(getRow(table.getSelectedRow()),
                        table.getSelectedRow());
            } catch (final Exception e) {
                logger.error("failed to load selected record:", e);
            }
        }
    }

    public T getRowSelected() {
        // Null unless exactly one row is selected, so both an empty selection and a multiple
        // selection give null.
        if (table.getSelectedRowCount() != 1) {
            return null;
        }
        return getRow(table.getSelectedRow());
    }

    public T getRow(int row) {
        // The row index is passed unchanged to the table model's getRow.
        return (T) ((PersistentObjectTableModel) table.getModel()).getRow(row);
    }

    /**
     * With nothing selected it returns a new empty list; with every row selected it returns the
     * model's getList result; otherwise it builds a list in selected-row order, so rows 2 and 5 of
     * 10 give two records.
     */
    public List<T> highlightedRecords() {
        int[] selectedRows = table.getSelectedRows();

        if (table.getSelectedRowCount() == 0) {
            return new ArrayList<T>();
        } else if (table.getSelectedRowCount() == table.getRowCount()) {
            return ((PersistentObjectTableModel) table.getModel()).getList();
        } else {
            List list = new ArrayList(selectedRows.length);
            for (int i = 0; i < selectedRows.length; i++) {
                list.add(getRow(selectedRows[i]));
            }
            return list;
        }
    }

    public int[] getHighlightedIndexes() {
        return table.getSelectedRows();
    }

    /**
     * Adds to any existing selection and skips indexes at or beyond the row count, so {3, 12} on a
     * 10-row table selects only row 3. It then scrolls to the first index given.
     */
    public void setHighlightedIndexes(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] < table.getRowCount()) {
                table.getSelectionModel().addSelectionInterval(indexes[i],
                        indexes[i]);
            }
        }
        table.scrollRectToVisible(table.getCellRect(indexes[0], 0, true));
    }

    public void clearHighlightedIndexes() {
        // Clears the row selection only; the filter tree is unaffected.
        table.getSelectionModel().clearSelection();
    }

    public JScrollPane getRecordPane() {
        return recordPane;
    }

    public void setEditAction(final PermissibleAction editAction) {
        this.editAction = editAction;
    }

    public PermissibleAction getEditAction() {
        return editAction;
    }

    public void setSearchAction(final PermissibleAction action) {
        txtSearch.setAction(action);
    }

    public PermissibleAction getSearchAction() {
        return (PermissibleAction) txtSearch.getAction();
    }

    private ListViewSearchField<? extends PersistentObjectI> txtSearch;
    private Table table;
    protected JScrollPane recordPane;
    protected JScrollPane nodePane;

    private JTree nodeTree;

	private Button bCog;
	private Button bNew;
	private Button bDelete;

	private PermissibleAction editAction;
    /**
     * Position of the CUSTOM FILTERS group among the root's children, or -1 while that group does
     * not exist; set by initFilterTree or addCustomFilterToTree.
     */
    private int customFilterGroupIndex = -1;

    public ListViewSearchField<? extends PersistentObjectI> getTxtSearch() {
        return txtSearch;
    }

    public void setTxtSearch(final ListViewSearchField<? extends PersistentObjectI> search) {
        this.txtSearch = search;
    }

    @SuppressWarnings("unused")
    private void getNodes() {
        getController().getObjectClass();
        getController().getNodes();
    }

    public DefaultMutableTreeNode getTopFilterTreeNode() {
        // topNode is assigned before initFilterTree runs, so the getTopFilterTreeNode calls inside
        // it return this node instead of recursing.
        if (topNode == null) {
            topNode = new DefaultMutableTreeNode("ROOT(invisible)");
            initFilterTree();
        }
        return topNode;
    }

    /**
     * Adds groups to the root in a fixed order: tag groups, then CORE FILTERS, then CUSTOM
     * FILTERS. Each group is added only when it has entries, and nodes are attached directly
     * because the JTree does not exist yet.
     */
    private void initFilterTree() {
        if (getController().getTaggableTypes().size() > 0) {
            // Only tag groups relevant to the controller's taggable types are mirrored, each
            // starting at depth 0.
            for (Tag tag : TagRequirement.getTagGroupsFor(getController().getTaggableTypes()
                    .keySet())) {
                addNodeBasedDisplayNodesToTree(getTopFilterTreeNode(), tag, 0);
            }
        }
        List<ListFilterDisplayNode> fields = getController().getCustomSearchNodeKeys();
        ListViewTreeNode coreFiltersNode;
        if ((fields != null) && (fields.size() > 0)) {
            // The group header is built from a plain label, while its children carry filter
            // models.
            coreFiltersNode = new ListViewTreeNode("CORE FILTERS", true);
            getTopFilterTreeNode().add(coreFiltersNode);
            for (ListFilterDisplayNode node : fields) {
                // each node has a model create a model
                final ListViewTreeNodeModel model = new ListViewTreeNodeModel(node);
                final ListViewTreeNode child =
                        new ListViewTreeNode(model, true, this);
                coreFiltersNode.add(child);
                addCustomDisplayNodesToTreeNode(
                        getController()
                                .getCustomDisplayNodesForKey(node.getDisplayLabel()), child);
            }

        }

        // The result is used without a null check, so the controller must return a list, possibly
        // empty.
        List<SavedFind> savedFinds = getController().getCombinedSavedFinds();
        // add custom filters:
        ListViewTreeNode customFiltersNode;

        if (savedFinds.size() > 0) {
            customFiltersNode = new ListViewTreeNode("CUSTOM FILTERS", true);
            getTopFilterTreeNode().add(customFiltersNode);
            // Remembered so addCustomFilterToTree can find this group later without searching.
            customFilterGroupIndex = getTopFilterTreeNode().getIndex(customFiltersNode);
            for (SavedFind sf : savedFinds) {
                customFiltersNode.add(createCustomFilter(sf));
            }
        }
        // Gives the tree pane no width when there are no groups, but only if nodePane already
        // exists; during initTree's first call it does not yet.
        if ((getTopFilterTreeNode().getChildCount() == 0) && (nodePane != null)) {
            nodePane.setPreferredSize(new Dimension(0, -1));
        }
    }

    /**
     * Wraps a saved find as a selectable filter node labelled with its name. If building its
     * expression for the controller's object class throws, the error is logged and the node
     * contributes a null qualifier.
     */
    private ListViewTreeNode createCustomFilter(final SavedFind savedFind) {
        final ListFilterDisplayNode node = new ListFilterDisplayNode() {

            public String getDisplayLabel() {
                return savedFind.getName();
            }

            public boolean getIsInitiallySelected() {
                return false;
            }

            public Expression getListQualifier() {
                try {
                    return savedFind.getExpression(getController().getObjectClass());
                } catch (Exception e) {
                    logger.error("failed to get expression from saved find:", e);
                }
                return null;
            }

        };
        ListViewTreeNodeModel model = new ListViewTreeNodeModel(node);
        return new ListViewTreeNode(model, true, this);
    }

    /**
     * Appends a saved find to the live tree. Insertion goes through
     * DefaultTreeModel.insertNodeInto so the JTree is notified, and the CUSTOM FILTERS group is
     * created as the last child when it is missing.
     */
    public void addCustomFilterToTree(final SavedFind savedFind) {
        ListViewTreeNode child = createCustomFilter(savedFind);
        DefaultTreeModel model = (DefaultTreeModel) nodeTree.getModel();
        DefaultMutableTreeNode topNode = getTopFilterTreeNode();
        DefaultMutableTreeNode customFiltersNode = null;
        if (customFilterGroupIndex != -1) { // custom filters group already exists
            customFiltersNode =
                    (DefaultMutableTreeNode) topNode.getChildAt(customFilterGroupIndex);
        } else {
            customFiltersNode = new ListViewTreeNode("CUSTOM FILTERS", true);
            int newGroupStationIdx = topNode.getChildCount();
            model.insertNodeInto(customFiltersNode, topNode, newGroupStationIdx);
            customFilterGroupIndex = newGroupStationIdx;
            // Expanding the root path makes the newly inserted group visible.
            nodeTree.expandPath(new TreePath(topNode.getPath()));
        }
        if (customFiltersNode != null) {
            model.insertNodeInto(child, customFiltersNode, customFiltersNode
                    .getChildCount());
            // Expands the group so the new filter is shown at once.
            nodeTree.expandPath(new TreePath(customFiltersNode.getPath()));
        }
    }

    public void mouseClicked(MouseEvent e) {
        // Clicks on empty tree space give no path and are ignored.
        TreePath p = nodeTree.getPathForLocation((int) e.getPoint().getX(), (int) e.getPoint().getY());
        if (p == null) {
            return;
        }

        Object obj = p.getLastPathComponent();
        if (obj instanceof ListViewTreeNode) {
            ListViewTreeNode node = (ListViewTreeNode) obj;

            // Non-selectable nodes, such as tag group headers, react to no click.
            if (!node.canBeSelected()) {
                return;
            } else {
                // a popup trigger on a tag node notifies the listeners,
                // any other click toggles the node and refilters the list
                if (SwingUtil.isMouseEventAPopupTrigger(e)) {
                    Object userObject = node.getUserObject();
                    if ((userObject instanceof ListViewTreeNodeModel)
                            && (((ListViewTreeNodeModel) userObject)
                            .getPersistentObject() instanceof Tag)) {

                        firePropertyChange(NODE_RIGHCLICKED_ACTION, e, node);
                    }
                } else {
                    node.toggleState();
                    nodeTree.repaint();
                    // The filter must be set before updateList so the reload uses the new
                    // expression; getUpdatedTreeExpression also refreshes the group counts.
                    getController().setTreeFilter(getUpdatedTreeExpression());
                    getController().updateList();
                }
            }
        } else {
            // the clicked node is not a filter node
            nodeTree.setSelectionRow(-1);
        }

    }

    /**
     * Sets every filter node back to not selected and repaints; the controller's filter and the
     * list are left unchanged.
     */
    public void resetTree() {
        if (getTopFilterTreeNode() != null) {
            resetTree(getTopFilterTreeNode());
        }
        nodeTree.repaint();
    }

    /**
     * Walks the whole subtree depth-first; nodes that are not ListViewTreeNode are only passed
     * through to reach their children.
     */
    private void resetTree(final TreeNode node) {

        if (node instanceof ListViewTreeNode) {
            ((ListViewTreeNode) node)
                    .setState(ListViewTreeNode.STATE_NOT_SELECTED);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            resetTree(node.getChildAt(i));
        }
    }

    private void updateCountForTreeNode(final TreeNode node) {
        // Counts are computed only when AngelApp.APPLICATION_DEPLOYED is true.
        if (!AngelApp.APPLICATION_DEPLOYED) {
            return;
        }
        // selectable nodes get no count
        final boolean omitNode =
                (node instanceof ListViewTreeNode)
                        && (((ListViewTreeNode) node).canBeSelected());
        if (omitNode) {
            return;
        }
        // check whether any child is a selectable ListViewTreeNode
        boolean suitableForQuery = false;
        // Only a ListViewTreeNode can qualify, so the root, a plain DefaultMutableTreeNode, is
        // never queried and the walk descends into its groups instead.
        if (node instanceof ListViewTreeNode) {
            Enumeration en = node.children();
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                if ((obj instanceof ListViewTreeNode)
                        && ((ListViewTreeNode) obj).canBeSelected()) {
                    suitableForQuery = true;
                    break;
                }
            }
        }
        // if so, count the records matching the node's expression and set that number as the
        // node's count, otherwise descend into the children
        if (suitableForQuery) {
            final Expression treeNodeExpression =
                    ListViewTreeNode.getTreeExpression(node);
            // foxtrot's Worker.post runs the job off the event thread and returns once it
            // finishes, while Swing events keep being processed.
            Worker.post(new Job() {
                public Object run() {
                    // The cast is valid because suitableForQuery can only be true for a
                    // ListViewTreeNode.
                    if (treeNodeExpression == null) {
                        ((ListViewTreeNode) node).setCount(null);
                    } else {
                        int count = getController().allRecordsCount(treeNodeExpression);
                        // A negative count from the controller is shown as no count rather than as
                        // a number.
                        if (count >= 0) {
                            ((ListViewTreeNode) node).setCount(count);
                        } else {
                            ((ListViewTreeNode) node).setCount(null);
                        }
                        nodeTree.repaint();
                    }
                    return null;
                }
            });

        } else {
            Enumeration en = node.children();
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                updateCountForTreeNode((TreeNode) obj);
            }
        }

    }

    /**
     * Returns the expression of the filter tree and refreshes the node counts.
     *
     * @return the filter tree expression
     */
    public Expression getUpdatedTreeExpression() {
        Expression ex = ListViewTreeNode.getTreeExpression(getTopFilterTreeNode());
        if (logger.isDebugEnabled()) {
            logger.debug("tree expression:" + ex);
        }
        // Each group is counted with its own expression from getTreeExpression, not with the
        // combined expression returned here.
        updateCountForTreeNode(getTopFilterTreeNode());

        return ex;
    }

    /**
     * Only mouseClicked acts on tree clicks; the other MouseListener methods are empty.
     */
    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Returns the throbber label, whose visibility is driven by setProgressVisible.
     */
    public Component getProgressInicator() {
        return progress;
    }

	public void adjustSpecialColumns() {
		// Delegates to the table's width adjustment for special columns, next to adjustColumns for
		// preferred widths.
		table.adjustSpecialColumnPreferredWidths();
	}

	/**
	 * Enables or disables only the new button; its action is not changed here.
	 */
	public void setAddEnabled(boolean on) {
		bNew.setEnabled(on);
	}

	/**
	 * Enables or disables only the delete button.
	 */
	public void setDeleteEnabled(boolean on) {
		bDelete.setEnabled(on);
	}
}
