package ish.view;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Makes the Edit menu's copy, cut and paste items act on the component that has the focus in their
 * frame, through that component's transfer handler.
 */
public class CopyAndPasteUtil {

	public static void registerAsCopy(JMenuItem item, JFrame frame) {
		register(item, frame, TransferHandler.getCopyAction());
	}

	public static void registerAsCut(JMenuItem item, JFrame frame) {
		register(item, frame, TransferHandler.getCutAction());
	}

	public static void registerAsPaste(JMenuItem item, JFrame frame) {
		register(item, frame, TransferHandler.getPasteAction());
	}

	private static void register(JMenuItem item, final JFrame frame, final Action action) {
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// an open menu takes the focus for a while (the root pane), the field keeps the
				// permanent focus
				Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
				if (focused == null || SwingUtilities.getWindowAncestor(focused) != frame) {
					focused = frame.getMostRecentFocusOwner();
				}
				if (focused instanceof JComponent && ((JComponent) focused).getTransferHandler() != null) {
					action.actionPerformed(new ActionEvent(focused, ActionEvent.ACTION_PERFORMED,
							(String) action.getValue(Action.NAME)));
				}
			}
		});
	}
}
