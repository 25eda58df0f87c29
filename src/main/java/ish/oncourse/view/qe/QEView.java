/*
 * Builds the quick-entry screen as a split pane. The left side stacks the entered lines under an
 * Add popup, with Save, Cancel and two totals below them. The right side shows whatever edit view
 * the controller passes to setEditView. The controller adds and removes lines through
 * addToLeftPanel and removeFromLeftPanel. Every Add menu action calls back into the same
 * QEController, including adding contacts related to the record's contact. Save, Cancel and the
 * two totals are identified here only by property keys; the Add button is the one control given a
 * listener, and its menu is rebuilt from controller state on each click.
 */
package ish.oncourse.view.qe;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.qe.QEController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class QEView extends ViewPanel {
	private static final Logger logger = Logger.getLogger(QEView.class);
	
	// include UID as the class may be serialized
	private static final long serialVersionUID = 1L;
	
	// shared icon for the add button
	private static final ImageIcon ADD_BUTTON_ICON = ResourcesUtil.imageIcon("/resources/images/Add.png");	

	/**
	 * The left side is leftWrapper, which docks the Add button, the scrolling line list and the
	 * footer panels around the left panel. The right side is a scroll pane whose viewport
	 * setEditView replaces.
	 */
	private JSplitPane mainSplit = new JSplitPane();
	private JPanel leftWrapper = new JPanel();
	private JPanel left = new JPanel();
	private JPanel right = new JPanel();
	
	private JScrollPane rightScrollPane;
	private JScrollPane leftScrollPane;
	
	public QEView(QEController controller) {
		super(controller);
		// 5px inset on the left only
		setLayout(new MigLayout("insets 0 5 0 0, fill"));
		
		add(mainSplit, "grow");
		
		rightScrollPane = new JScrollPane(right);
		leftScrollPane = new JScrollPane(left);
		
		// One column at least 200px wide with a fixed 20px gap between rows. The trailing push row
		// keeps lines packed at the top instead of spread over the height.
		left.setLayout(new MigLayout("wrap 1, gapy 20!", 
				"4[fill, grow, 200::]0",
				"5[][][][][][]push"));
		
		leftWrapper.setLayout(new MigLayout("wrap 1", "0[fill, grow]0", "[fill, grow]"));
		
		// Together with the 200px column minimum, this keeps the divider from squeezing the line
		// list narrower than 235px.
		leftWrapper.setMinimumSize(new Dimension(235, 0));
		
		leftScrollPane.setBorder(null);
		// Lines must fit the width; they are never scrolled sideways.
		leftScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		rightScrollPane.setBorder(null);
		
		// assemble the split view
		mainSplit.setLeftComponent(leftWrapper);
		mainSplit.setRightComponent(rightScrollPane);
		mainSplit.setDividerLocation(0.4);
		mainSplit.setMinimumSize(new Dimension(700, 450));
		mainSplit.setBorder(BorderFactory.createEmptyBorder());
		
		// add button at the top
		Button addButton = new Button();
		addButton.setPropertyKey("add_button");
		addButton.setLabelText("Add...");
		addButton.setIcon(ADD_BUTTON_ICON);
		addButton.setBorderPainted(false);
		addButton.setContentAreaFilled(false);
		
		JPanel moreLessPanel = new JPanel();
		moreLessPanel.setLayout(new MigLayout("align left"));
		moreLessPanel.add(addButton);
		
		leftWrapper.add(moreLessPanel, "dock north");
		
		Button saveButton = new Button();
		saveButton.setPropertyKey("CONTROL_PANEL_SAVE_PROPERTY");
		saveButton.setLabelText("Save");
		
		Button cancelButton = new Button();
		cancelButton.setPropertyKey("CONTROL_PANEL_CANCEL_PROPERTY");
		cancelButton.setLabelText("Cancel");
		
		JPanel saveCancelPanel = new JPanel();
		
		saveCancelPanel.setLayout(new MigLayout("align right"));
		// The cancel and ok tags let MigLayout order the two buttons by the platform's
		// button-order convention rather than by insertion order.
		saveCancelPanel.add(cancelButton, "tag cancel, span 2");
		saveCancelPanel.add(saveButton, "tag ok");
		
		// Both footers dock south, and the one docked first takes the outer edge. So Save/Cancel
		// ends up at the very bottom, the totals panel docked later sits just above it, and the
		// scroll pane fills what remains.
		leftWrapper.add(saveCancelPanel, "dock south");
		
		JPanel totalsPanel = new JPanel();
		// Two columns, labels then fixed 80px values, pushed right with a 15px right margin. The
		// 5:push top gap pins both rows to the bottom of the panel.
		totalsPanel.setLayout(new MigLayout("wrap 2, alignx right",
				 "push[fill][80!]15!",
				"5:push[][]5"));
		
		LabelComponent previousOwingField = new LabelComponent();
		previousOwingField.setPropertyKey("previous_owing");
		previousOwingField.setHorizontalAlignment(SwingConstants.RIGHT);
		previousOwingField.setFont(StyleManager.EntryFieldFont);
		
		LabelComponent totalField = new LabelComponent();
		totalField.setPropertyKey("qe_total");
		totalField.setFont(StyleManager.EntryFieldFont);
		totalField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		Label previousOwingLabel = new Label();
		previousOwingLabel.setText("Previous owing");
		previousOwingLabel.setFont(StyleManager.EntryFieldFont);
		
		Label balanceLabel = new Label();
		balanceLabel.setText("Balance outstanding");
		balanceLabel.setFont(StyleManager.EntryFieldFont);
		
		totalsPanel.add(previousOwingLabel, "alignx right");
		totalsPanel.add(previousOwingField, "alignx right");
		totalsPanel.add(balanceLabel, "alignx right");
		totalsPanel.add(totalField, "alignx right");
		
		addButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu is rebuilt on every click, so the enabled items and the related-contact
				// list reflect the controller's state at that moment.
				JPopupMenu menu = new JPopupMenu();
				
				JMenuItem addContactItem = new JMenuItem("Contact");
				addContactItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						((QEController) getViewController()).addContact();
					}
				});
				
				JMenuItem addEnrolmentItem = new JMenuItem("Enrolment");
				addEnrolmentItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						((QEController) getViewController()).addEnrolment();
					}
				});
				
				JMenuItem addInvoiceLineItem = new JMenuItem("Other charge");
				addInvoiceLineItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						((QEController) getViewController()).addOtherCharge();
					}
				});
				
				JMenuItem addMembershipItem = new JMenuItem("Membership");
				addMembershipItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						((QEController) getViewController()).addMembership();
					}
				});
				
				JMenuItem addArticleItem = new JMenuItem("Product");
				addArticleItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
					}
				});
				addArticleItem.setEnabled(false);
				
				JMenuItem addVoucherVoucher = new JMenuItem("Gift certificate");
				addVoucherVoucher.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
					}
				});
				addVoucherVoucher.setEnabled(false);
				
				JMenuItem addPrivateBookingItem = new JMenuItem("Private booking");
				addPrivateBookingItem.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						((QEController) getViewController()).addPrivateBooking();
					}
				});
				
				menu.add(addContactItem);
				menu.add(addEnrolmentItem);
				menu.add(addInvoiceLineItem);
				menu.add(addMembershipItem);
				menu.add(addArticleItem);
				menu.add(addVoucherVoucher);
				menu.add(addPrivateBookingItem);
				
				// Related contacts are offered only once the record has a contact.
				if (((QEController) getViewController()).getRecord().getContact() != null) {
					Contact contact = ((QEController) getViewController()).getRecord().getContact();
					ArrayList<ContactRelation> relations = new ArrayList<ContactRelation>();
					
					// For getFromContacts the from side is tested, and for getToContacts the to
					// side, so a contact already entered is not offered again. A contact linked
					// through two relations and not yet entered yields two items.
					for (ContactRelation relation : contact.getFromContacts()) {
						if (!((QEController) getViewController()).getEnteredContacts().contains(relation.getFromContact())) {
							relations.add(relation);
						}
					}
					
					for (ContactRelation relation : contact.getToContacts()) {
						if (!((QEController) getViewController()).getEnteredContacts().contains(relation.getToContact())) {
							relations.add(relation);
						}
					}
					
					// The separator is added only when at least one candidate remains, so with
					// none the menu ends at Private booking.
					if (relations.size() > 0) {
						menu.add(new JSeparator());
						for (final ContactRelation relation : relations) {
							// The target is whichever side of the relation is not the record's
							// contact, and the label uses the relation type's name for that side.
							// For example, when the record's contact is the from side, the item
							// shows the to contact's full name with getToContactName in brackets.
							final Contact target = relation.getFromContact().equals(contact) ? relation.getToContact() : relation.getFromContact();
							String label = (relation.getFromContact().equals(contact)) ? relation.getRelationType().getToContactName() : relation.getRelationType().getFromContactName();
							
							JMenuItem contactItem = new JMenuItem(target.getFullName() + " (" + label + ")");
							contactItem.addActionListener(new ActionListener() {
								
								public void actionPerformed(ActionEvent e) {
									// The add runs as a foxtrot asynchronous task rather than
									// directly in the click handler. Any exception is logged and
									// reported in an error dialog, and success needs no further
									// action.
									AsyncWorker.post(new AsyncTask() {

										public Object run() {
											((QEController) getViewController()).addContact(target);
											return null;
										}

										public void failure(Throwable ex) {
											logger.error("Unable to add related contact.", ex);
											JOptionPane.showMessageDialog(QEView.this, "The contact could not be added.", "Error", JOptionPane.ERROR_MESSAGE);
										}

										public void success(Object o) {
										}
									});
								}
							});
							
							menu.add(contactItem);
						}
					}
				} 
				
				// Enrolment and Other charge need at least one entered contact, so both stay
				// greyed out until hasContacts returns true.
				if (!((QEController) getViewController()).hasContacts()) {
					addEnrolmentItem.setEnabled(false);					
					addInvoiceLineItem.setEnabled(false);					
				}
				
				// Shows the menu 20px below the top-left corner of the Add button, which is the
				// event source.
				menu.show((JComponent) e.getSource(), 0, 20);
			}
		});
		

		leftWrapper.add(leftScrollPane);
		leftWrapper.add(totalsPanel, "dock south");
	}
	
	public QEController getController() {
		return (QEController) getViewController();
	}
	
	/**
	 * A non-null view goes into the right viewport, and the controller then refreshes its custom
	 * components. Null shows a roughly centred prompt to add a contact instead.
	 */
	public void setEditView(ViewPanel editView) {
		if (editView != null) {
			rightScrollPane.setViewportView(editView);
			getController().refreshCustomComponents();
		} else {
			Label label = new Label("Please add contact on the left");
			ViewPanel wrapper = new ViewPanel(getController());
			wrapper.setLayout(new BorderLayout());
			wrapper.add(label, BorderLayout.CENTER);
			// The new label has not been laid out, so its size is still zero and the insets come
			// from the scroll pane's size minus the fixed offsets. For example, a 600x400 scroll
			// pane gives top 400/2-10 = 190 and left 600/2-30 = 270.
			wrapper.setBorder(new EmptyBorder((rightScrollPane.getHeight() - label.getHeight())/2 - 10, (rightScrollPane.getWidth() - label.getWidth())/2 - 30, 0, 0));
			rightScrollPane.setViewportView(wrapper);
		}
		this.repaint();
	}
	
	/**
	 * Lines land at the end of the left panel's single column, so they appear in the order added.
	 */
	public void addToLeftPanel(QEViewLine line) {
		left.add(line);
		this.repaint();
	}
	
	public void removeFromLeftPanel(QEViewLine line) {
		left.remove(line);
		this.repaint();
	}
	
	/**
	 * Pixel position of the divider, so a caller can keep it and later pass it back to
	 * setSplitDividerLocation.
	 */
	public int getSplitDividerLocation() {
		return mainSplit.getDividerLocation();
	}
	
	public void setSplitDividerLocation(int location) {
		mainSplit.setDividerLocation(location);
	}
}
