/*
 * Builds the print panel: a form selector, a choice of all, listed or highlighted records with a
 * count beside each, a choice of printer or PDF output, a pre-printed paper check box, and Cancel
 * and Print buttons. The controller is passed to the ViewPanel superclass and also kept here so
 * subclasses can reach it through getPrintController. No control is wired to an action here; each
 * carries a property key, and the radio buttons also carry an additional key and a selected value,
 * for surrounding view code to use. additionalQueryPanel starts empty and is handed out through
 * getAdditionalPanel for callers to fill.
 */
package ish.view.frame;

import ish.oncourse.controller.PrintController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;

import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PrintDialog extends ViewPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Additional keys of the three scope radio buttons, public so other code can use the same
	 * strings.
	 */
	public static final String ALL = "all";
	public static final String LISTED = "listed";
	public static final String HIGHLIGHTED = "highlighted";

	private static final Logger logger = Logger.getLogger(PrintDialog.class);

	private PrintController controller;
	private JPanel additionalQueryPanel;
	/**
	 * Create new view
	 */
	public PrintDialog(PrintController controller) {
		super(controller);
		// Stored in this class's own field as well as passed to the superclass, so
		// getPrintController can return it.
		setPrintController(controller);
		initComponents();
	}
	private void initComponents() {

        // Every control is a local except additionalQueryPanel, which stays in a field because
        // getAdditionalPanel returns it after construction.
        ComboBox printFormsBox = new ComboBox();
        Label printLabel = new Label();
        Button cancelButton = new Button();
        Button printButton = new Button();
        CustomComponent jPanel1 = new CustomComponent();
        Label label1 = new Label();
 
        LabelComponent allPeopleButton = new LabelComponent();
        RadioButton allPeople = new RadioButton();
        
        RadioButton listedPeople = new RadioButton();
        RadioButton highlightedPeople = new RadioButton();
        LabelComponent listedPeopleCount = new LabelComponent();
        LabelComponent highlightedPeopleCount = new LabelComponent();
        additionalQueryPanel = new CustomComponent();

        // No label text, because printLabel, placed in the same cell by split 2 below, acts as the
        // caption.
        printFormsBox.setLabelText("");
        printFormsBox.setPropertyKey("print_forms");

        printLabel.setText("Print...");
        printLabel.setFont(StyleManager.EntryFieldFont);

        cancelButton.setActionKey(KeyEvent.VK_ESCAPE);
        cancelButton.setLabelText("Cancel");
        cancelButton.setPropertyKey("cancel_action");

        printButton.setActionKey(KeyEvent.VK_P);
        printButton.setLabelText("Print");
        printButton.setPropertyKey("print_action");

        jPanel1.setIsContainer(true);
        jPanel1.setPropertyKey("print_records");

        label1.setText("Based on...");
        label1.setFont(StyleManager.EntryFieldFont);

        allPeopleButton.setPropertyKey("print_all_records_count");

        // The three scope buttons share the property key print_records and differ in additional
        // key and selected value; the selected value, such as print_selected_records for Listed
        // records, is what tells them apart.
        allPeople.setAdditionalKey(ALL);
        allPeople.setLabelText("All available records");
        allPeople.setPropertyKey("print_records");
        allPeople.setSelectedValue("print_all_records");

        listedPeople.setAdditionalKey(LISTED);
        listedPeople.setLabelText("Listed records");
        listedPeople.setPropertyKey("print_records");
        listedPeople.setSelectedValue("print_selected_records");

        highlightedPeople.setAdditionalKey(HIGHLIGHTED);
        highlightedPeople.setLabelText("Highlighted records");
        highlightedPeople.setPropertyKey("print_records");
        highlightedPeople.setSelectedValue("print_highlighted_records");

        // Each count key is the matching scope button's selected value plus _count, for example
        // print_selected_records becomes print_selected_records_count.
        listedPeopleCount.setPropertyKey("print_selected_records_count");

        highlightedPeopleCount.setPropertyKey("print_highlighted_records_count");

        // A vertical BoxLayout stacks whatever callers add through getAdditionalPanel, one
        // component below another.
        additionalQueryPanel.setLayout(new BoxLayout(additionalQueryPanel, BoxLayout.Y_AXIS));
        
        JPanel exportPanel = new JPanel();

        // The printer and PDF buttons share the key print_export and use one string for both their
        // additional key and their selected value.
        RadioButton printToPrinter = new RadioButton();
        printToPrinter.setAdditionalKey("print_to_printer");
        printToPrinter.setLabelText("Print");
        printToPrinter.setPropertyKey("print_export");
        printToPrinter.setSelectedValue("print_to_printer");

        // The check box goes into the main panel, not exportPanel, and shares a cell with
        // exportPanel through split 2.
        CheckBox usePrePrintedPaper = new CheckBox();
        usePrePrintedPaper.setLabelText("Use pre-printed paper");
        usePrePrintedPaper.setPropertyKey("print_pre_printed");

        RadioButton saveToPdf = new RadioButton();
        saveToPdf.setAdditionalKey("print_to_pdf");
        saveToPdf.setLabelText("Save PDF");
        saveToPdf.setPropertyKey("print_export");
        saveToPdf.setSelectedValue("print_to_pdf");
        
        // Two columns: each scope button in the first and its count label in the second. Because
        // wrap 2 starts a new row after every two components, the adds below must stay in
        // button-then-count order.
        jPanel1.setLayout(new MigLayout("wrap 2", "[]0[]push", "[]0[]0[]"));
        
        jPanel1.add(allPeople);
        jPanel1.add(allPeopleButton);
        jPanel1.add(listedPeople);
        jPanel1.add(listedPeopleCount);
        jPanel1.add(highlightedPeople);
        jPanel1.add(highlightedPeopleCount);
        
        exportPanel.setLayout(new MigLayout("wrap 1", "[]push", "[]0[]0[]"));

        exportPanel.add(printToPrinter);

        exportPanel.add(saveToPdf);
        
        // One column that fills the width. The push before the fifth row pushes the Cancel and
        // Print row to the bottom.
        setLayout(new MigLayout("wrap 1", "[fill, grow]", "[][][][]push[]"));

        // split 2 puts the caption and the form selector in one cell, and gapbefore push moves the
        // selector to the right edge.
        add(printLabel, "split 2");
        add(printFormsBox, "gapbefore push");
        add(additionalQueryPanel);

        // The caption aligns to the top of the scope panel it shares a cell with, and growx lets
        // that panel take the remaining width.
        add(label1, "split 2 , aligny top");
        add(jPanel1, "growx");
        // gapafter push on the output panel moves the check box that follows in the same cell
        // toward the right edge.
        add(exportPanel, "split 2, gapafter push");

        add(usePrePrintedPaper, "aligny top");

        // Cancel then Print, pushed to the right on the bottom row.
        add(cancelButton, "split 2, gapbefore push");
        add(printButton);

    }

	protected PrintController getPrintController() {
		return controller;
	}
	private void setPrintController(PrintController controller) {
		this.controller = controller;
	}

	
	
	/**
	 * Components added to this panel appear between the form selector row and the scope choices.
	 */
	public JPanel getAdditionalPanel() {
		return additionalQueryPanel;
	}
}
