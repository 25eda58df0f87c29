/*
 * Builds the contact edit window as one tab pane that fills the panel. The pane holds General,
 * Financial, Messages, AVETMISS/CRICOS, Enrolments, Resume, Tutor and Notes tabs. The components
 * built here name the record fields they show through property keys. The constructor creates every
 * tab once and keeps the toggleable ones in fields, and the show methods then add or remove those
 * same instances, so they rely on construction having finished. A tab that is removed and shown
 * again is appended after the tabs already present, not put back at its first position.
 */
package ish.oncourse.view.contact;

import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.contact.tab.ContactGeneralTab;
import ish.oncourse.view.contact.tab.ContactStudentAvetmissTab;
import ish.oncourse.view.contact.tab.ContactStudentEnrolmentsTab;
import ish.oncourse.view.contact.tab.ContactStudentFinancialTab;
import ish.oncourse.view.contact.tab.ContactTutorClassesTab;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * View class for detail window for Contact Entity
 * 
 */
public class ContactDetailsView extends TimetabledEditView {

    /**
     * Contents of the toggleable tabs. The show methods compare tab components against these exact
     * instances, so once the constructor assigns them they must not be replaced.
     */
    private ContactTutorClassesTab classesPanel;
    private TextAreaWithLabel resumeField;
    private SubrecordList<AttachmentInfo> attachments;
    private TextAreaWithLabel notes;

	private CustomComponent avetmissPanel;
	private CustomComponent enrolmentPanel;
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(ContactDetailsView.class);

    /**
     * Column layout for the Messages list: this model is created here, and its Date, Subject,
     * Status and Type columns are added in the constructor. The attachment model below is both
     * created and filled there.
     */
    private PersistentObjectTableColumnModel messagesListModel = new PersistentObjectTableColumnModel(MessagePerson.class);
    private PersistentObjectTableColumnModel attachmentListModel;

	/**
	 * Re-adds the Enrolments tab only when enrolmentPanel is not already one of the tab pane's
	 * components. The check is by identity, so it relies on the single instance built in the
	 * constructor. A missing tab is added once, at the end.
	 */
	public void showEnrolmentTab(boolean show) {
		if (show)
		{
			for (Component comp : tabbedPane.getComponents()) {
				
				if (enrolmentPanel == comp) 
					return;
			}
			tabbedPane.addTab("Enrolments", enrolmentPanel, new ViewTabAction(KeyCode.OUTCOMES));
		}
		else
		{
			tabbedPane.remove(enrolmentPanel);
		}
	}
	
	/**
	 * Shows the tab only when the caller asks for it and the RTO preference is on. With show true
	 * but the preference off, the tab is removed. A re-added tab is titled AVETMISS, while the
	 * constructor adds it as AVETMISS/CRICOS.
	 */
	public void showAvetmissTab(boolean show) {

		if (show && PreferenceController.getController().getShowRTOGUI())
		{
			for (Component comp : tabbedPane.getComponents()) {
				
				if (avetmissPanel == comp) 
					return;
			}
			tabbedPane.addTab("AVETMISS", avetmissPanel, null);
		}
		else
		{
			tabbedPane.remove(avetmissPanel);
		}
	}

    /**
     * Uses the same identity test as the other toggles: a Resume tab already present is left where
     * it is, and a missing one is appended at the end.
     */
    public void showResumeTab(boolean show) {

        if (show)
        {
            for (Component comp : tabbedPane.getComponents()) {

                if (resumeField == comp)
                    return;
            }
            tabbedPane.addTab("Resume", resumeField, null);
        }
        else
        {
            tabbedPane.remove(resumeField);
        }
    }

    /**
     * The Tutor tab holds classesPanel and follows the same rule: it is added once and appended at
     * the end.
     */
    public void showClassesTab(boolean show) {

        if (show)
        {
            for (Component comp : tabbedPane.getComponents()) {

                if (classesPanel == comp)
                    return;
            }
            tabbedPane.addTab("Tutor", classesPanel, null);
        }
        else
        {
            tabbedPane.remove(classesPanel);
        }
    }

	public ContactDetailsView(ViewController viewController) {
		super(viewController);
        this.messagesListModel.addColumn(new PersistentObjectTableColumn(
                "modifiedOn", "Date"));
        this.messagesListModel.addColumn(new PersistentObjectTableColumn(
                "short_desc", "Subject"));
        this.messagesListModel.addColumn(new PersistentObjectTableColumn(
                "status", "Status"));
        this.messagesListModel.addColumn(new PersistentObjectTableColumn(
                "type", "Type"));

		attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
    	attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
    	attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));	
    	attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));	
    	attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));	
		

		// GridBag weights of 1.0 on both axes with fill BOTH give the tab pane, placed in grid row
		// 1, all the space the panel receives.
		this.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 1;

		add(this.tabbedPane, constraints);

		// general tab
		ContactGeneralTab generalTab = new ContactGeneralTab();

		// Tabs first appear in the order they are added here. The toggle methods only append, so
		// this order holds only until a tab is hidden and shown again.
		tabbedPane.addTab("General", null, generalTab, null);

        ContactStudentFinancialTab financialTab = new ContactStudentFinancialTab();

        tabbedPane.addTab("Financial", null, financialTab, null);
		
        
        SubrecordList<MessagePerson> messagesList = new SubrecordList<MessagePerson>();

        messagesList.setObjectClass(MessagePerson.class);
        // The messages list gets no add or remove action. Its rows come from the record's messages
        // property through the column model above.
        messagesList.setAddButtonAction(null);
        messagesList.setRemoveButtonAction(null);
        messagesList.setTableModel(new PersistentObjectTableModel<ish.oncourse.cayenne.MessagePerson>(
                messagesListModel));
        messagesList.setPropertyKey("messages");
        messagesList.setBorder(new EmptyBorder(0, 20, 0, 20));

        tabbedPane.addTab("Messages", null, messagesList, null);

        avetmissPanel = new ContactStudentAvetmissTab();

        tabbedPane.addTab("AVETMISS/CRICOS", null, avetmissPanel, null);

		enrolmentPanel = new ContactStudentEnrolmentsTab();

	    tabbedPane.addTab("Enrolments", null, enrolmentPanel, null);

        // tutor resume tab
        this.resumeField = new TextAreaWithLabel();
        resumeField.setBorder(new EmptyBorder(0, 20, 0, 20));
        resumeField.setTextileEnabled(true);
        resumeField.setLabelText(null);
        resumeField.setPropertyKey("tutor.resume");

        tabbedPane.addTab("Resume", null, resumeField, null);

        // Tutor classes tab
        this.classesPanel = new ContactTutorClassesTab();

        tabbedPane.addTab("Tutor", null, classesPanel, null);

        // notes tab
        JPanel notesPanel = new JPanel();
        notesPanel.setOpaque(false);
        // Single column of stacked components. With hidemode 3, MigLayout gives an invisible
        // component no space, so the remaining ones close up.
        notesPanel.setLayout(new MigLayout("wrap 1, fill, hidemode 3"));
        tabbedPane.addTab("Notes", null, notesPanel, null);
        
		notes = new TextAreaWithLabel();
		notes.setPropertyKey("notes");
		notes.setLabelText("Notes");
		
		TextAreaWithLabel specialNeedsField = new TextAreaWithLabel();
		specialNeedsField.setPropertyKey("student.specialNeeds");
		specialNeedsField.setLabelText("Special needs");

		attachments = new SubrecordList<AttachmentInfo>();
		// Removing an attachment from this list is set not to delete it from the database. The
		// contact relations list on the General tab sets the opposite.
		attachments.setRemoveButtonDeletesFromDb(false);
		attachments.setPropertyKey("attachmentInfos");
		attachments.setObjectClass(AttachmentInfo.class);
		attachments.setLabelText("Attachments");
		attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));		

		notesPanel.add(attachments, "grow");
		notesPanel.add(notes, "grow");
		notesPanel.add(specialNeedsField, "grow");
		

		// restrict minimum size of window
		this.setMinimumSize(new Dimension(600, 450));

	}
}
