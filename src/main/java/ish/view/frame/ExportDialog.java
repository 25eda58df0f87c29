/*
 * Lays out a panel in which the user picks an export format from a combo box and chooses which
 * records to export (all, listed or highlighted) using three radio buttons, each with a record
 * count beside it, plus Cancel and Export buttons. The controller goes to the ViewPanel superclass
 * and is also kept for subclasses through getExportController. initComponents only creates the
 * components, tags each one with a property key string, sets action keys on the buttons and
 * arranges everything. No listeners or other wiring are set up here.
 */
package ish.view.frame;

import ish.oncourse.controller.ExportController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Panel for choosing an export format and the records to export.
 */
public class ExportDialog extends ViewPanel {
	private static final long serialVersionUID = 1L;


	/**
	 * These values equal the additional keys given to the three radio buttons in initComponents,
	 * which repeat them as literal strings, so the constants and those literals have to be changed
	 * together.
	 */
	public final static String ALL = "all";
	public final static String LISTED = "listed";
	public final static String HIGHLIGHTED = "highlighted";
	private static final Logger logger = Logger.getLogger(ExportDialog.class);

	
	private ExportController controller;
	
	public ExportDialog(ExportController pController) {
		super(pController);
		// The controller is stored before initComponents runs, so it is already available to
		// anything done during component setup.
		setExportController(pController);
		initComponents();
	}
	
	/**
     * Initialise the dialog.
     */
    private void initComponents() {        
        
        jPanel1 = new JPanel();
        availableXslCombo1 = new ComboBox();
        xsltLabel1 = new Label();
        bCancel = new Button();
        bExport = new Button();
        customComponent1 = new CustomComponent();
        // Radio buttons go in grid column 1 and their record counts in column 2, one row each: 0
        // for all, 1 for listed and 2 for highlighted.
        customComponent1.setLayout(new GridBagLayout());
        customComponent1.setSize(70, 112);
        customComponent1.setAlignmentX(0.0F);
        basedOnLabel1 = new Label();
        allRecordsCount1 = new LabelComponent();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Each count is offset 21 px from its radio button; the radios themselves are offset 12 px
        // from the group's left edge.
        gridBagConstraints.insets = new java.awt.Insets(0, 21, 0, 0);
        customComponent1.add(allRecordsCount1, gridBagConstraints); 
        selectedRecordsCount1 = new LabelComponent();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 21, 0, 0);
        customComponent1.add(selectedRecordsCount1, gridBagConstraints1); 
        highlightedRecordsCount1 = new LabelComponent();
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new java.awt.Insets(0, 21, 0, 0);
        customComponent1.add(highlightedRecordsCount1, gridBagConstraints2);
        radioButton1 = new RadioButton();
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        // Horizontal fill with west anchoring keeps the three radio labels left-aligned at a
        // common width.
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 12, 0, 0);
        customComponent1.add(radioButton1, gridBagConstraints3);
        radioButton2 = new RadioButton();
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.insets = new java.awt.Insets(0, 12, 0, 0);
        customComponent1.add(radioButton2, gridBagConstraints4);
        radioButton3 = new RadioButton();
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.insets = new java.awt.Insets(0, 12, 0, 0);
        customComponent1.add(radioButton3, gridBagConstraints5);

        // The combo box gets an empty label of its own, because xsltLabel1 is placed beside it in
        // the same row as its caption.
        availableXslCombo1.setLabelText("");
        availableXslCombo1.setPropertyKey("xsl_transform");

        xsltLabel1.setText("Export format");
        xsltLabel1.setFont(StyleManager.EntryFieldFont);

        // Escape triggers Cancel and P triggers Export, each through the button's action key.
        bCancel.setActionKey(java.awt.event.KeyEvent.VK_ESCAPE);
        bCancel.setLabelText("Cancel");
        bCancel.setPropertyKey("cancel_action");

        bExport.setActionKey(java.awt.event.KeyEvent.VK_P);
        bExport.setLabelText("Export");
        bExport.setPropertyKey("export_action");


        // The container carries the same "xslt_records" key as the three radio buttons it holds,
        // which groups them under one property.
        customComponent1.setIsContainer(true);
        customComponent1.setPropertyKey("xslt_records");
        
		basedOnLabel1.setText("Based on...");
		basedOnLabel1.setFont(StyleManager.EntryFieldFont);
		// Each count key is its radio button's selected value plus "_count"; for example, the
		// listed radio selects "xslt_selected_records", and its count uses
		// "xslt_selected_records_count".
		allRecordsCount1.setPropertyKey("xslt_all_records_count");
		radioButton1.setAdditionalKey("all");
        radioButton1.setLabelText("All available records");
        radioButton1.setPropertyKey("xslt_records");
        radioButton1.setSelectedValue("xslt_all_records");
		radioButton2.setAdditionalKey("listed");
        radioButton2.setLabelText("Listed records");
        radioButton2.setPropertyKey("xslt_records");
        radioButton2.setSelectedValue("xslt_selected_records");
		radioButton3.setAdditionalKey("highlighted");
        radioButton3.setLabelText("Highlighted records");
        radioButton3.setPropertyKey("xslt_records");
        radioButton3.setSelectedValue("xslt_highlighted_records");
		selectedRecordsCount1.setPropertyKey("xslt_selected_records_count");
		highlightedRecordsCount1.setPropertyKey("xslt_highlighted_records_count");
		
		// One column, wrapping after each cell, with "split 2" putting two components into one
		// cell. This gives three rows: the format label and combo, the "Based on..." label and the
		// record group, then Cancel and Export. The push on the record group takes the spare
		// space, and "gapbefore push" moves the two buttons to the right edge.
		setLayout(new MigLayout("wrap 1", "[fill, grow]", "[][][]"));
		add(xsltLabel1, "split 2");
		add(availableXslCombo1, "growx");
		add(basedOnLabel1, "split 2, aligny top");
		add(customComponent1, "growx, push");
		add(bCancel, "split 2, gapbefore push");
		add(bExport);
    }
    
	/**
	 * Lets subclasses reach the controller passed to the constructor; nothing in this class calls
	 * it.
	 */
	protected ExportController getExportController() {
		return controller;
	}

	private void setExportController(ExportController pController) {
		controller = pController;
	}
    
    private LabelComponent allRecordsCount1;
    private ComboBox availableXslCombo1;
    private Button bCancel;
    private Button bExport;
    private Label basedOnLabel1;
    private CustomComponent customComponent1;
    private LabelComponent highlightedRecordsCount1;
    private JPanel jPanel1;
    private Label xsltLabel1;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private LabelComponent selectedRecordsCount1;


	
}
