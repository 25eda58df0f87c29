/*
 * Shows candidate records in a multi-select table inside a sheet. Ok or Enter adds every selected
 * record to the to-many property named by propertyKey on the controller's current record, then
 * removes the frame's sheet. Cancel or Escape removes the sheet without changing anything. The
 * caller's table model drives the table. The list that model held at construction is kept, so
 * updateList can reload it when a "sortOrderChanged" property change arrives.
 */
package ish.view.components;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ManyToManyModal<T extends PersistentObject> extends javax.swing.JPanel implements
		MouseListener {
	private static final long serialVersionUID = 1L;

	private static final Logger	logger	= Logger.getLogger(ManyToManyModal.class);

	private EditController<?> controller; // reference to controller to get a pointer to a panel
	
	private  List<T> initialValue;
	
	private PersistentObjectTableModel<T> tablemodel;

	
	String	propertyKey;

	private javax.swing.JButton				bCancel;

	private javax.swing.JButton				bOk;

	private javax.swing.JPanel				mainPanel;

	private javax.swing.JScrollPane			jScrollPane1;

	private Table					table;

	/** Creates new form ManyToManyModal */
	@SuppressWarnings("unchecked")
	public ManyToManyModal(PersistentObjectTableModel<T> tablemodel, 
			EditController<?> controller, String propertyKey) {

		this.controller = controller;
		
		this.tablemodel = tablemodel;
		
		this.propertyKey = propertyKey;
				
		// Captured once, before any selection, so later reloads through updateList always use the
		// list from construction time.
		initialValue = tablemodel.getList();
		
		// init
		initComponents();
	
		table.setModel(tablemodel);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		table.getTableHeader().addMouseListener(this);

		// WHEN_IN_FOCUSED_WINDOW makes Enter and Escape fire the Ok and Cancel actions wherever
		// focus sits in the window, such as on the table, not only when this panel is focused.
		getInputMap(javax.swing.JPanel.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction");
		getInputMap(javax.swing.JPanel.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
		getActionMap().put("okAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				bOkActionPerformed(e);
			}
		});
		getActionMap().put("cancelAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				bCancelActionPerformed(e);
			}
		});

	}

	public void updateList() {
		tablemodel.updateWithList(initialValue, true);
	}

	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getPropertyName().equals("sortOrderChanged")) {
			updateList();
		}

	}
	 
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		mainPanel = new javax.swing.JPanel();
		java.awt.GridBagConstraints i_main;
		java.awt.GridBagConstraints i_main2;
		java.awt.GridBagConstraints i_main3;
		mainPanel.setLayout(new java.awt.GridBagLayout());

		jScrollPane1 = new javax.swing.JScrollPane();

		i_main = new java.awt.GridBagConstraints();
		i_main.fill = java.awt.GridBagConstraints.BOTH;
		i_main.weighty = 1.0;
		i_main.weightx = 1.0;
		i_main.gridx = 0;
		i_main.gridy = 0;
		// The scroll pane spans both grid columns. The buttons share row 1, and Cancel takes all
		// the spare width with weightx 1 and anchor EAST, which pushes both buttons to the right
		// edge.
		i_main.gridwidth = 2;
		i_main.insets = new java.awt.Insets(20, 20, 0, 20);
		mainPanel.add(jScrollPane1, i_main);

		table = new Table();
		bCancel = new javax.swing.JButton();

		i_main2 = new java.awt.GridBagConstraints();
		i_main2.anchor = java.awt.GridBagConstraints.EAST;
		i_main2.weightx = 1.0;
		i_main2.gridx = 0;
		i_main2.gridy = 1;
		i_main2.insets = new java.awt.Insets(5, 0, 7, 0);
		mainPanel.add(bCancel, i_main2);

		bOk = new javax.swing.JButton();

		i_main3 = new java.awt.GridBagConstraints();
		i_main3.anchor = java.awt.GridBagConstraints.EAST;
		i_main3.weightx = 0;
		i_main3.gridwidth = 1;
		i_main3.gridx = 1;
		i_main3.gridy = 1;
		i_main3.insets = new java.awt.Insets(5, 4, 7, 20);
		mainPanel.add(bOk, i_main3);

		// initComponents runs before the constructor installs the caller's model. This one-row
		// placeholder is therefore replaced straight away.
		table.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { "loading...", "" } },
		new String[] { "" }));
		jScrollPane1.setViewportView(table);

		bCancel.setFont(StyleManager.ButtonFont);
		bCancel.setText("Cancel");
		bCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bCancelActionPerformed(evt);
			}
		});

		bOk.setFont(StyleManager.ButtonFont);
		bOk.setText("Ok");
		bOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bOkActionPerformed(evt);
			}
		});

		mainPanel.setOpaque(true);
		setOpaque(true);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	private void bCancelActionPerformed(java.awt.event.ActionEvent evt) {
		
		controller.getFrame().removeSheet();
		
	}

	@SuppressWarnings("unchecked")
	private void bOkActionPerformed(java.awt.event.ActionEvent evt) {

		// This is null when no row is selected. In that case nothing is added, and the sheet is
		// still removed below.
		List<PersistentObjectI> ll = (List<PersistentObjectI>) getDataForRowsSelected();
		
		if (ll != null) {
			
			for ( PersistentObjectI p: ll) {
			
				// A record that belongs to another object context is first turned into its copy in
				// the controller's context, so the relationship only links objects of one context.
				if (p.getObjectContext() != controller.getContext())
					p = controller.getContext().localObject(p);

				controller.getRecord().addValueForKey(propertyKey, p);

				// One Runnable is queued for each added record. Three selected rows therefore fire
				// three change events and run validation three times, all after this handler
				// returns. Inside run, this refers to the Runnable, so the Runnable is the event
				// source.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						controller
								.fireEvent(new CustomValueChangeEvent(this, propertyKey));
						controller.processValidation();
					}
				});
			}
		}
		controller.getFrame().removeSheet();

	}

	@SuppressWarnings("unchecked")
	public Vector<PersistentObjectI> getDataForRowsSelected() {
			
		// Returns null rather than an empty Vector when nothing is selected. Otherwise it returns
		// one record per selected index, in the order the table reports them.
		int[] rows = table.getSelectedRows();

		if (rows.length <=0)
			return null;

		Vector<PersistentObjectI> ll = new Vector<PersistentObjectI>();
		
		for (int row:rows) 
			ll.add(getRow(row));
		
		return ll;
	}

	@SuppressWarnings("unchecked")
	public PersistentObjectI getRow(int row) {
		
		// Casts whatever model the table currently holds, so it is only valid once the constructor
		// has set the PersistentObjectTableModel; on the placeholder model the cast throws
		// ClassCastException.
		return ((PersistentObjectTableModel) table.getModel()).getRow(row);
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}
}
