// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.beans;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.Interactor;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.gfx.geometry.AbsRect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Paint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of the categories in the category depository under one root. Clicking a category
 * toggles its CHECK_SELECTED_KEY property and tells the interaction listeners "checkClicked".
 */
public class CategoryTreeBean extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final PropertyKey CHECK_SELECTED_KEY = PropertyKey.getKey("checkSelected", Boolean.class);

	private final Category root = new Category("root", "Categories", null);
	private final JTree tree;
	private final List<InteractionListener> interactionListeners = new ArrayList<InteractionListener>();

	public CategoryTreeBean() {
		super(new BorderLayout());
		tree = new JTree(new TreeModel() {
			public Object getRoot() {
				return root;
			}

			public Object getChild(Object parent, int index) {
				return parent == root ? CategoryDepository.getCategories().get(index) : null;
			}

			public int getChildCount(Object parent) {
				return parent == root ? CategoryDepository.getCategories().size() : 0;
			}

			public boolean isLeaf(Object node) {
				return node != root;
			}

			public void valueForPathChanged(TreePath path, Object newValue) {
			}

			public int getIndexOfChild(Object parent, Object child) {
				return parent == root ? CategoryDepository.getCategories().indexOf(child) : -1;
			}

			public void addTreeModelListener(TreeModelListener l) {
			}

			public void removeTreeModelListener(TreeModelListener l) {
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getLastPathComponent() != root) {
					final Category category = (Category) path.getLastPathComponent();
					category.setProperty(CHECK_SELECTED_KEY, Boolean.valueOf(!Boolean.TRUE.equals(category.getProperty(CHECK_SELECTED_KEY))));
					InteractionEvent event = new InteractionEvent(new Interactor() {
						public Object getInteracted() {
							return category;
						}
					}, "checkClicked", e);
					for (InteractionListener l : new ArrayList<InteractionListener>(interactionListeners)) {
						l.interactionOccured(event);
					}
				}
			}
		});
		add(tree, BorderLayout.CENTER);
	}

	public JTree getTree() {
		return tree;
	}

	public void addInteractionListener(InteractionListener l) {
		interactionListeners.add(l);
	}

	public void setShowsRootHandles(boolean show) {
		tree.setShowsRootHandles(show);
	}

	public void setLeafRowHeight(int height) {
		tree.setRowHeight(height);
	}

	public void setBackgroundPaint(Paint paint) {
	}

	public void setFolderCheckVisible(boolean visible) {
	}

	public void setFolderCheckWidth(int width) {
	}

	public void setFolderFont(Font font) {
	}

	public void setFolderForeground(Color color) {
	}

	public void setFolderIconTextGap(int gap) {
	}

	public void setLeafCheckCursor(Cursor cursor) {
	}

	public void setLeafCheckPlaceRect(AbsRect rect) {
	}

	public void setLeafCheckWidth(int width) {
	}

	public void setLeafLabelCursor(Cursor cursor) {
	}

	public void setLeafLabelSelectable(boolean selectable) {
	}

	public void setLeafSelectedFont(Font font) {
	}
}
