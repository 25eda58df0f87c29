/*
 * Builds a cascading popup menu of tags for the record open in an EditController. Each NodeMenu
 * stands for one Tag and, the first time it is selected, fills itself with NodeMenus for that
 * tag's children. The tree is therefore built lazily one level at a time, and every level shares
 * the controller and the root popup. Clicking a tag that is not a group adds it to the record,
 * signals the change, revalidates and closes the whole popup.
 */
package ish.oncourse.view.cell;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

public class NodeMenu extends JMenu implements MenuListener, MouseListener {

	private static final long serialVersionUID = 1L;

	private Tag node;
	private EditController<?> controller;

	private static final Logger logger = Logger.getLogger(NodeMenu.class);

	private JPopupMenu rootPopupMenu;
	private Color bgColour;

	public NodeMenu(Tag node, final EditController<?> controller, final JPopupMenu rootPopupMenu) {
		this.node = node;
		this.rootPopupMenu = rootPopupMenu;
		bgColour = getBackground();
		this.controller = controller;
		setText(node.getName());
		addMenuListener(this);
		addMouseListener(this);

		// Submenus open after the pointer rests 500 milliseconds on the item.
		setDelay(500);
	}

	public EditController getController() {
		return controller;
	}

	public Tag getNode() {
		return node;
	}

	public void mouseClicked(MouseEvent e) {

		// Group tags only open their submenu. The tag is taken through the controller's context
		// before it is added, and the cast requires the record to be a TaggablePersistentObject.
		if (!getNode().isTagGroup()) {
			PersistentObjectI record = getController().getRecord();
			Tag localObject = getController().getContext().localObject(getNode());
			((TaggablePersistentObject) record).addToTags(localObject);
			// The event, the validation and the closing of the popup run later on the event
			// thread, after the current mouse handling returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getController().fireEvent(new CustomValueChangeEvent(NodeMenu.this, "taggingRelations"));
					getController().processValidation();
					rootPopupMenu.setVisible(false);
				}
			});
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuSelected(MenuEvent e) {

		// An item count of zero means the children have not been loaded yet. A tag without
		// children stays empty and is looked up again on each selection.
		if (getItemCount() == 0) {
			setIcon(ResourcesUtil.imageIcon("/resources/images/throbber.gif"));
				List childTags = getNode().getChildTags();
				for (int i = 0; i < childTags.size(); i++) {
					NodeMenu item = new NodeMenu((Tag) childTags.get(i), controller, rootPopupMenu);
					add(item);
				}
			setIcon(null);
		}
	}

	@Override
	public void paint(Graphics g) {

		if (isSelected()) {
			g.setColor(new Color(51, 111, 203));
		} else {
			g.setColor(bgColour);
		}
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(Color.BLACK);
		int height = g.getFontMetrics(StyleManager.PopupMenuFont).getHeight();
		g.setFont(StyleManager.PopupMenuFont);
		g.drawString(getText(), 2, height);

		// A small light-grey triangle near the right edge marks tags with children; with a height
		// of 20 its points are (w-10,4), (w-5,10) and (w-10,16).
		if (getNode().getChildTags().size() > 0) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillPolygon(new Polygon(new int[] { getWidth() - 10, getWidth() - 5, getWidth() - 10 }, new int[] { 4, getHeight() / 2,
					getHeight() - 4 }, 3));
		}
	}
}
