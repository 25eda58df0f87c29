/*
 * Swing panel that shows a single-selection JTree of Tag nodes, with add and remove icon buttons
 * below it. Button presses and selection changes go out as property-change events, but only while
 * a custom component listener is set. Incoming CustomPropertyChangeEvents for this component's
 * property key refresh, reveal, expand or select a given Tag. loadData makes the current value the
 * model root when it is a Tag. A TreeTransferHandler built in the constructor handles
 * drag-and-drop moves and calls back into getPath and autoscroll.
 */
package ish.view.components;

import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.view.cell.TableCellEditorFormattedField;
import ish.util.DefaultFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

public class TreeComponent extends CustomComponent {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TreeComponent.class);

	public static final String ADD_NODE_ACTION = "add_node";

	public static final String REMOVE_NODE_ACTION = "remove_node";

	public static final String SELECT_NODE_ACTION = "select_node";
	public static final String REFRESH_NODE = "refresh_node";

	public static final String SHOW_NODE = "show_node";

	public static final String EXPAND_NODE = "expand_node";

	/**
	 * Same string as SELECT_NODE_ACTION, so either constant matches the same event id.
	 */
	public static final String SELECT_NODE = "select_node";

	private JScrollPane scrollPane;

	private JPanel bottomPanel;

	private JTree tree;
	
	private JButton bAdd;
	private JButton bRemove;

	public TreeComponent() {
		super();

		setLayout(new BorderLayout());

		// The tree takes its enabled state from thisComponent() instead of its own flag, so it
		// follows the enclosing component.
		tree = new JTree() {
			 
			private static final long serialVersionUID = 1L;

			 @Override
		    public boolean isEnabled() {
		        return thisComponent().isEnabled();
		    }
		};
		// The placeholder root stays until loadData installs a Tag root; both overrides only
		// delegate to the superclass.
		tree.setModel(new DefaultTreeModel(
				new DefaultMutableTreeNode("loading...")) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public int getIndexOfChild(Object parent, Object child) {
				return super.getIndexOfChild(parent, child);
			}

			@Override
			public Object getChild(Object parent, int index) {
				return super.getChild(parent, index);
			}
		});
		// With single selection, getLastSelectedPathComponent is the one selected node, or null
		// when nothing is selected.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		scrollPane = new JScrollPane(tree);

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bAdd = new JButton();
		bAdd.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
		bAdd.setPressedIcon(ResourcesUtil
				.imageIcon("/resources/images/Add_Pressed.png"));
		bAdd.setBorderPainted(false);
		bAdd.setContentAreaFilled(false);
		// Min, max and preferred sizes are all 23x22, so the X-axis BoxLayout cannot stretch the
		// icon-only button.
		bAdd.setMaximumSize(new Dimension(23, 22));
		bAdd.setMinimumSize(new Dimension(23, 22));
		bAdd.setPreferredSize(new Dimension(23, 22));
		bAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addNewNode();
			}

		});
		bRemove = new JButton();

		bRemove.setIcon(ResourcesUtil.imageIcon("/resources/images/Remove.png"));
		bRemove.setPressedIcon(ResourcesUtil
				.imageIcon("/resources/images/Remove_Pressed.png"));
		bRemove.setBorderPainted(false);
		bRemove.setContentAreaFilled(false);
		bRemove.setMaximumSize(new Dimension(23, 22));
		bRemove.setMinimumSize(new Dimension(23, 22));
		bRemove.setPreferredSize(new Dimension(23, 22));
		bRemove.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeNode();
			}

		});

		bottomPanel.add(bAdd);
		bottomPanel.add(bRemove);
		// An empty filler panel takes the rest of the row, which keeps the two buttons at the
		// left.
		bottomPanel.add(new JPanel());
		add(scrollPane, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);

		// The root is hidden, so its children show as top-level rows; root handles keep them
		// expandable.
		tree.setRootVisible(false);
		tree.setAutoscrolls(true);
		tree.setShowsRootHandles(true);
		// Install the tree for drag and drop.
		new TreeTransferHandler(this, tree, DnDConstants.ACTION_MOVE, true);

		tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent event) {
				// A deselection also lands here with null, which selectNode only logs.
				selectNode(tree.getLastSelectedPathComponent());

			}
		});
		tree.setCellRenderer(new DefaultTreeCellRenderer() {	
			
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {

				JLabel l = (JLabel) super.getTreeCellRendererComponent(tree,
						value, selected, expanded, leaf, row, hasFocus);

				// The icon is cleared on every row, whatever the node type.
				l.setIcon(null);

				if (value instanceof Tag) {
					Tag tag = (Tag) value;

					String name = tag.getName();
					if (name == null || name.length() == 0) {
						name = "*not set*";
					}
					l.setText(name);
					if(!tag.hasValidName()){
						// setForeground acts on the renderer, which is the same label l; invalid
						// names are drawn in dark red.
						setForeground(Color.RED.darker());
					}
				}		
				return l;
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				Point p = event.getPoint();
				int row = tree.getRowForLocation(p.x, p.y);
				// A click on empty space (row -1) clears the selection, which in turn fires the
				// selection listener with null.
				if (row == -1) {
					tree.clearSelection();
				}
			}
		});
		tree.setEditable(true);
		tree.setCellEditor(new TableCellEditorFormattedField("name", new DefaultFormatter()));
	}

	/**
	 * The old value is the tree and the new value is the selected node, which may be null; nothing
	 * fires without a listener.
	 */
	private void addNewNode() {
		if(getCustomComponentListener()!=null)
		{
			firePropertyChange(ADD_NODE_ACTION, tree, tree.getLastSelectedPathComponent());
		}
	}

	private void removeNode() {
		if(getCustomComponentListener()!=null)
		{
			firePropertyChange(REMOVE_NODE_ACTION, tree, tree.getLastSelectedPathComponent());
		}
	}

	private Object getSelectedNode() {
		if (tree.getSelectionPath() != null) {
			return tree.getSelectionPath().getLastPathComponent();
		}

		return null;
	}

	/**
	 * Only Tag nodes are forwarded, with "" as the old value; a TreePath or any other object,
	 * including null or the placeholder root, is only logged.
	 */
	private void selectNode (Object obj){
		if(obj!=null&&obj instanceof Tag){
			if(getCustomComponentListener()!=null)
			{
				firePropertyChange(SELECT_NODE, "", obj);
			}	
		}else
		if(obj instanceof TreePath )
		{
			logger.debug("not applicable");
		}
		else{
			logger.debug("null node !");
		}
		
	}

	
	/**
	 * Returns true only when super.loadData succeeds and the current value is a Tag, which then
	 * replaces the model root; otherwise the root is left as it was.
	 */
	@Override
    protected boolean loadData() {
		logger.debug("loadData");				
		if(super.loadData()){
			if(getCurrentValue() instanceof Tag){
				((DefaultTreeModel) tree.getModel()).setRoot((Tag) getCurrentValue());
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void dispatchEvent(CustomPropertyChangeEvent e) {
		
		logger.debug("CustomPropertyChangeEvent " + e);
		
			// Each branch also needs this component's property key; events that match no branch go
			// to the superclass.
			if (getPropertyKey().equals(e.getPropertyKey())
					&& REFRESH_NODE.equals(e.getId())) {
				if (e.getValue() != null && e.getValue() instanceof Tag) {
					DefaultTreeModel model = ((DefaultTreeModel) tree.getModel());
					Tag node = (Tag)e.getValue();
					Tag parentNode = node.getParentTag();
					// nodeStructureChanged on the parent makes the parent re-measure the node's
					// row after a rename; a parentless node is refreshed on itself.
					model.reload(node);
					//node might has new name and new size
					if(parentNode!=null){
						model.nodeStructureChanged(parentNode);
					}else{
						model.nodeStructureChanged(node);
					}					
					
					// The node is reselected after the reload.
					tree.setSelectionPath(getPath(node));
				} else {
					((DefaultTreeModel) tree.getModel()).reload();
				}
			} else if (getPropertyKey().equals(e.getPropertyKey())
					&& SHOW_NODE.equals(e.getId())) {
				if (e.getValue() != null && e.getValue() instanceof Tag) {
					// makeVisible expands every ancestor of the tag but does not scroll to it.
					tree.makeVisible(getPath((Tag) e.getValue()));
				}

			} else if (getPropertyKey().equals(e.getPropertyKey())
					&& EXPAND_NODE.equals(e.getId())) {
				if (e.getValue() != null && e.getValue() instanceof Tag) {
					tree.expandPath(getPath((Tag) e.getValue()));
				}

			} else if (getPropertyKey().equals(e.getPropertyKey())
					&& SELECT_NODE.equals(e.getId())) {
				if (e.getValue() != null && e.getValue() instanceof Tag) {
					TreePath path = getPath((Tag) e.getValue());
					// The path is scrolled into view first, and then the selection is set.
					tree.scrollPathToVisible(path);
					tree.setSelectionPath(path);
				}
			} else 
				super.dispatchEvent(e);
			
			

	}

	public TreePath getPath(TreeNode treeNode) {
		// Builds the path from the root down by walking parents; it needs the model to be a
		// DefaultTreeModel.
		return new TreePath(((DefaultTreeModel) tree.getModel())
				.getPathToRoot(treeNode));
	}


	/**
	 * A 20-pixel band inside each edge of the visible area triggers scrolling during a drag.
	 */
	Insets autoscrollInsets = new Insets(20, 20, 20, 20);

	/**
	 * Shrinks the visible rectangle by the insets. If the cursor lies outside that inner area, it
	 * scrolls a 40x40 box around the cursor into view. For example, visible (0,100,300,200) gives
	 * inner (20,120,260,160); a cursor at (50,290) is below its bottom edge of 280, so
	 * (30,270,40,40) is scrolled into view, which reaches y=310 and moves the view down by 10.
	 */
	public void autoscroll(Point cursorLocation) {
		Insets insets = getAutoscrollInsets();
		Rectangle outer = tree.getVisibleRect();
		Rectangle inner = new Rectangle(outer.x + insets.left, outer.y + insets.top, outer.width
				- (insets.left + insets.right), outer.height
				- (insets.top + insets.bottom));
		if (!inner.contains(cursorLocation)) {
			Rectangle scrollrect = new Rectangle(cursorLocation.x - insets.left,
					cursorLocation.y - insets.top, insets.left + insets.right, insets.top
							+ insets.bottom);
			tree.scrollRectToVisible(scrollrect);
		}
	}

	public Insets getAutoscrollInsets() {
		return autoscrollInsets;
	}
	
	
}
