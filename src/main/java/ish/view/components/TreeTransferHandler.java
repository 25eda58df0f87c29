/*
 * Makes a JTree both the drag source and the drop target for moving Tag nodes to a new parent. A
 * drag starts from the selected tag, optionally with a half-transparent snapshot of its row drawn
 * under the cursor. While the pointer is over the tree, canPerformAction selects the row under it
 * (or the root) and accepts only a MOVE onto a node other than the dragged tag's current parent.
 * drop checks this again, then executeDrop reparents the tag and selects it; dragDropEnd refreshes
 * the old parent. draggedTag and image are static, so every handler instance shares them.
 */
package ish.view.components;

import ish.oncourse.cayenne.Tag;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class TreeTransferHandler implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final Logger logger = Logger.getLogger(TreeTransferHandler.class);
	
	private TreeComponent treeComponent;
	private JTree tree = null;

	private DragSource dragSource; 
	// Node being dragged
	private static Tag draggedTag;
	// and its parent
	private Tag draggedTagParent;
	/**
	 * Snapshot of the dragged row, set only while drawImage is on; null means no ghost is painted.
	 */
	private static BufferedImage image = null;
	/**
	 * The area where the ghost was last painted; it is repainted to erase that ghost before the
	 * next one is drawn.
	 */
	private Rectangle rect2D = new Rectangle();
	/** Is drawImage enabled. */
	private boolean drawImage;

	/**
	 * Construction alone installs the handler: it registers the gesture recognizer and a
	 * DropTarget on the tree, and TreeComponent keeps no reference to it.
	 */
	protected TreeTransferHandler(TreeComponent treeComponent, JTree tree, int actions,
			boolean drawIcon) {

		this.treeComponent = treeComponent;
		this.tree = tree;
		this.drawImage = drawIcon;
		dragSource = new DragSource();

		//create default drag gesture for tree 
		dragSource.createDefaultDragGestureRecognizer(tree, actions, this);
		new DropTarget(tree, actions, this);

	}
	
	public void dragDropEnd(DragSourceDropEvent dsde)
	{		
		// Only a successful MOVE refreshes the parent recorded when the drag began.
		if(dsde.getDropSuccess()){
			if (dsde.getDropAction() == DnDConstants.ACTION_MOVE && draggedTagParent!=null) {
				// the old parent's structure changed, so repaint it
				((DefaultTreeModel) tree.getModel()).nodeStructureChanged(draggedTagParent);				
			}			
		}
		
		
	}

	@Override
	public final void dragEnter(DragSourceDragEvent dsde) {
		// The drop cursor is shown only for MOVE; any other action gets the no-drop cursor.
		if (dsde.getDropAction() == DnDConstants.ACTION_MOVE)
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		else
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public final void dragOver(DragSourceDragEvent dsde) {
		if (dsde.getDropAction() == DnDConstants.ACTION_MOVE)
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		else
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public final void dropActionChanged(DragSourceDragEvent dsde) {
		if (dsde.getDropAction() == DnDConstants.ACTION_MOVE)
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		else
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public final void dragExit(DragSourceEvent dse) {
		dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public final void dragGestureRecognized(DragGestureEvent e) {
		// The drag uses the current selection, not the point where the gesture began.
		TreePath path = tree.getSelectionPath();

		if (path != null) {

			draggedTag = (Tag) path.getLastPathComponent();
			// getParent returns a Tag here, so this check is false only for a null parent; a tag
			// with no parent never starts a drag.
			if (draggedTag.getParent() instanceof Tag) {
				draggedTagParent = draggedTag.getParent();
				if (drawImage) {
					//Draw the image for drag.
					Rectangle pathBounds = tree.getPathBounds(path);

					// The row is rendered as unselected and unfocused, so the snapshot looks like
					// a plain row.
					JComponent lbl = (JComponent) tree.getCellRenderer()
							.getTreeCellRendererComponent(tree, draggedTag, false,
									tree.isExpanded(path),
									((DefaultTreeModel) tree.getModel()).isLeaf(path.getLastPathComponent()),
									0, false);

					lbl.setBounds(pathBounds);

					image = new BufferedImage(lbl.getWidth(),
							lbl.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

					Graphics2D graphics = image.createGraphics();
					// The snapshot is painted at 50% opacity over a non-opaque label.
					graphics.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.5f));
					lbl.setOpaque(false);
					lbl.paint(graphics);
					graphics.dispose();
				}
				//start drag node
				dragSource.startDrag(e, DragSource.DefaultMoveNoDrop, image, new Point(0, 0),
						draggedTag, this);
				
				

			}

		}

	}

	public final void dragEnter(DropTargetDragEvent dtde) {
		Point point = dtde.getLocation();
		int action = dtde.getDropAction();

		if (drawImage) {
			paintImage(point);
		}

		// Rejecting here shows the no-drop feedback; the same check runs again in drop.
		if (canPerformAction(tree, draggedTag, action, point)) {
			dtde.acceptDrag(action);
		} else {
			dtde.rejectDrag();
		}
	}

	public final void dragExit(DropTargetEvent dte) {
		if (drawImage) {
			clearImage();
		}
	}

	public final void dragOver(DropTargetDragEvent dtde) {
		Point point = dtde.getLocation();
		int action = dtde.getDropAction();

		// Scrolls the tree when the pointer nears its edge, so off-screen targets can be reached.
		treeComponent.autoscroll(point);

		if (drawImage) {
			paintImage(point);
		}

		if (canPerformAction(tree, draggedTag, action, point)) {
			dtde.acceptDrag(action);
		} else {
			dtde.rejectDrag();
		}
	}

	public final void dropActionChanged(DropTargetDragEvent dtde) {
		Point point = dtde.getLocation();
		int action = dtde.getDropAction();

		if (drawImage) {
			paintImage(point);
		}

		if (canPerformAction(tree, draggedTag, action, point)) {
			dtde.acceptDrag(action);
		} else {
			dtde.rejectDrag();
		}
	}

	public final void drop(DropTargetDropEvent e) {

		try {
			if (drawImage) {
				clearImage();
			}

			int action = e.getDropAction();
			Transferable t = e.getTransferable();
			Point point = e.getLocation();

			if (t.isDataFlavorSupported(Tag.NODE_FLAVOR)
					&& canPerformAction(tree, draggedTag, action, point)) {

				TreePath path = tree.getPathForLocation(point.x, point.y);

					// A drop on empty space below the rows targets the root.
					if (path == null && tree.getModel().getRoot() instanceof TreeNode) {
						path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot((TreeNode) tree.getModel().getRoot()));
					}


				if(path == null){
					e.rejectDrop();
	        		return;
				}
				// The dropped tag is read from the Transferable rather than from the static
				// draggedTag.
				Tag t2 = (Tag)t.getTransferData(Tag.NODE_FLAVOR);
				Tag target = (Tag)path.getLastPathComponent();
				if (executeDrop(tree, t2, target, action)) {
		        		e.acceptDrop(action);
		        		e.dropComplete(true);
		        		return;
		        	}	      
			}
			e.rejectDrop();


		} catch (Exception ex) {
			// Any exception, including a failed cast or transfer, is logged and the drop is
			// rejected.
			logger.error("Dragging failed : " + e.getTransferable(), ex);
			e.rejectDrop();
		}
	}

	/** Paints the node icon . */
	private final void paintImage(Point pt) {
		if (image == null) {
			return;
		}
		// Repaints the previous ghost area first, so only one copy stays on screen.
		tree.paintImmediately(rect2D.getBounds());
		rect2D.setRect((int) pt.getX(), (int) pt.getY(), image.getWidth(), image
				.getHeight());
		Graphics graphics = tree.getGraphics();
		// Draws straight onto the tree's graphics; the next normal repaint of that area erases it.
		graphics.drawImage(image, (int) pt.getX(), (int) pt.getY(), tree);
		graphics.dispose();
	}

	/** Clears the node icon. */
	private final void clearImage() {
		tree.paintImmediately(rect2D.getBounds());
	}

	/**
	 * Returns weather can perform the specified action, or not based on the
	 * node dragged and the drop location.
	 * @param tree
	 *            tree component.
	 * @param node
	 *            Node to drop.
	 * @param action
	 *            Drop/Dragsource action.
	 * @param point
	 *            Drop Location.
	 * @return true if action can be performed else false.
	 */
	public boolean canPerformAction(JTree tree, Tag node, int action, Point point) {
		// This also changes the selection to the target row, so selection listeners fire while the
		// pointer moves. If there is no row under the pointer, the root is used; if the root is
		// null or not a TreeNode, the selection is cleared and false is returned.
		TreePath pathTarget = tree.getPathForLocation(point.x, point.y);

		if (pathTarget == null) {
			 if((tree.getModel().getRoot() == null ) || !(tree.getModel().getRoot() instanceof TreeNode))
			 {
				 tree.setSelectionPath(null);
				 return false;
			 }
			 pathTarget = new TreePath(((DefaultTreeModel) this.tree.getModel()).getPathToRoot((TreeNode) tree.getModel().getRoot()));
		}
		
		tree.setSelectionPath(pathTarget);

		if (action == DnDConstants.ACTION_MOVE) {
			Tag targetNode = (Tag)pathTarget.getLastPathComponent();
				// Allows a MOVE only for a non-root tag dropped on something other than its
				// current parent: dragging a child of A onto A is refused, while dragging it onto
				// A's sibling B is accepted.
				if (node != null && !node.isRoot() && targetNode != node.getParent()) {
					return (true);
				} else {
					return (false);
				}
		} 
		return (false);
	}


	/**
	 * Moves the dragged tag under the target tag and selects it.
	 * @param tree
	 *            tree component
	 * @param dragTag
	 *            dragged tag
	 * @param targetTag
	 *            tag to drop onto
	 * @param action
	 *            drag action performed
	 * @return true if the tag was moved else false.
	 */
	public boolean executeDrop(JTree tree, Tag dragTag,
			Tag targetTag,
			int action) {
			
		
		// The move happens only when dragTag.isTagAncestor(targetTag) is false.
		if (action == DnDConstants.ACTION_MOVE && !dragTag.isTagAncestor(targetTag)) {
			// The old parent is read before removeFromParent so that it can still be reloaded
			// afterwards.
			TreeNode parent = dragTag.getParent();
			dragTag.removeFromParent();
			dragTag.setParent(targetTag);

		    // Refresh the old and the new parent nodes.

            ((DefaultTreeModel) tree.getModel()).reload(parent);
    		((DefaultTreeModel) tree.getModel()).reload(targetTag);	
			TreePath newPath = new TreePath(treeComponent.getPath(dragTag));
			tree.scrollPathToVisible(newPath);
			tree.setSelectionPath(newPath);
			// True tells drop to accept the drop and complete it successfully.
			return true;		
		}
		return false;
	}
}
