/*
 * Draws each row of a list-filter tree as a label whose check icon reflects the tri-state
 * selection of a ListViewTreeNode. Rows are never highlighted: each row gets a white background
 * and the full tree width. Selectable nodes show an unticked, ticked or half-ticked box, with
 * greyed variants for when the label is disabled. Nodes that cannot be selected render as grey
 * headings without an icon, and values of other types keep the default rendering.
 */
package ish.oncourse.view.cell;

import ish.oncourse.common.ResourcesUtil;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;

public class ListViewTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ListViewTreeCellRenderer.class);

	private static final Icon ICON_NOT_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmall.png");

	private static final Icon ICON_NOT_SELECTED_GRAY = ResourcesUtil.imageIcon("/resources/images/checkSmallDisabed.png");

	private static final Icon ICON_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallTicked.png");

	private static final Icon ICON_SELECTED_GRAY = ResourcesUtil.imageIcon("/resources/images/checkSmallTickedDisabled.png");

	private static final Icon ICON_PARTIALLY_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallHalfTicked.png");

	private static final Icon ICON_PARTIALLY_SELECTED_GRAY = ResourcesUtil.imageIcon("/resources/images/checkSmallHalfTickedDisabled.png");

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// sel is passed as false so the default selected-row colours never appear; the check icon
		// alone marks selection.
		Component c = super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
		c.setBackground(Color.WHITE);
		c.setSize(new Dimension(tree.getWidth(), c.getHeight()));

		// The casts to JLabel hold because DefaultTreeCellRenderer is itself a JLabel and returns
		// itself here.
		if (value instanceof ListViewTreeNode) {
			ListViewTreeNode treeNode = (ListViewTreeNode) value;

			if (treeNode.canBeSelected()) {
				c.setFont(StyleManager.ListHeaderFont);
				// getState is derived from the children, so a parent shows half-ticked when only
				// some of them are selected. Any state other than not selected or selected falls
				// through to the half-ticked icon.
				if (treeNode.getState() == ListViewTreeNode.STATE_NOT_SELECTED) {
					((JLabel) c).setIcon(ICON_NOT_SELECTED);
					((JLabel) c).setDisabledIcon(ICON_NOT_SELECTED_GRAY);
				} else if (treeNode.getState() == ListViewTreeNode.STATE_SELECTED) {
					((JLabel) c).setIcon(ICON_SELECTED);
					((JLabel) c).setDisabledIcon(ICON_SELECTED_GRAY);
				} else {
					((JLabel) c).setIcon(ICON_PARTIALLY_SELECTED);
					((JLabel) c).setDisabledIcon(ICON_PARTIALLY_SELECTED_GRAY);
				}
			}
			else {
				c.setForeground(Color.GRAY);
				c.setFont(StyleManager.LabelFont);
				((JLabel) c).setIcon(null);
				((JLabel) c).setDisabledIcon(null);
			}

		}

		return c;
	}
}
