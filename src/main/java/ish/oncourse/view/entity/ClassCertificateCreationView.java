/*
 * Lays out the certificate-creation dialog: a wrapping message, three option checkboxes and a
 * report-template combo, stacked in one fixed-width column. The controller goes only to the
 * superclass, and the components are linked to nothing here beyond their property keys.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ClassCertificateCreationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * View for Class Certificate creation.
 */
public class ClassCertificateCreationView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private JPanel panel;
	private LabelComponent messageLabel;
	private CheckBox printNonVetCertificates;
	private CheckBox createVetCertificates;
	private CheckBox usePrePrintedPaper;
	
	/**
	 * Constructs ClassCertificateCreationView for passed in controller.
	 * @param controller {@link ClassCertificateCreationController} for the view.
	 */
    public ClassCertificateCreationView(ClassCertificateCreationController controller) {
        super(controller);
        initComponents();
    }
    
    private void initComponents() {    
    	panel = new JPanel();
    	messageLabel = new LabelComponent();
    	
    	printNonVetCertificates = new CheckBox();
        createVetCertificates = new CheckBox();
    	usePrePrintedPaper = new CheckBox();
        
        printNonVetCertificates.setPropertyKey("print_non_vet");
        printNonVetCertificates.setLabelText("Print Certificate of Attendance (for non VET classes)");
        
        createVetCertificates.setPropertyKey("create_vet_certificates");
        createVetCertificates.setLabelText("Create certificate records (for VET classes)");
        
        usePrePrintedPaper.setPropertyKey("print_pre_printed");
        usePrePrintedPaper.setLabelText("Use pre-printed paper");
        
        
        messageLabel.setPropertyKey("message");
        messageLabel.setWrap(true);
        // The message borrows a checkbox's font so it matches the option text below it.
        messageLabel.setFont(createVetCertificates.getFont());
        
        // The combo is kept as a local rather than a field, so after construction nothing in this
        // class refers to it.
        ComboBox reportsCombo = new ComboBox();
        reportsCombo.setPropertyKey("reports");
        reportsCombo.setLabelText("Report template");

        // "wrap 1" puts each added component on its own row, and "[500!]" fixes the single column
        // at exactly 500px. The five [] rows match the five components added below. "push" after
        // the last row takes up spare height, so the stack stays at the top.
        panel.setLayout(new MigLayout("wrap 1", "[500!]", "[][][][][]push"));
        panel.add(messageLabel,"grow");
        panel.add(printNonVetCertificates,"grow");
        panel.add(createVetCertificates,"grow");
        panel.add(usePrePrintedPaper,"grow");
        panel.add(reportsCombo,"grow");

        add(panel, BorderLayout.CENTER);
    }
}
