/*
 * Builds the room edit form on top of TimetabledEditView: a name field above a tabbed pane. The
 * "General" tab holds seated capacity, a site picker, directions and facilities text areas and an
 * attachments list, and the "Notes" tab holds a notes area. The constructor first fills the
 * attachment column model with four columns. initComponents then creates the widgets, keys each
 * one to a property and arranges them with swing-layout GroupLayout, laying out the inner panel
 * before this one.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.entity.RoomEditController;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RoomEditView extends TimetabledEditView {

	
	private static final long serialVersionUID = 1L;
    /**
     * firstName holds the "Name" field, lastName the "Seated capacity" field, textAreaWithLabel1
     * the directions and textAreaWithLabel2 the facilities; labels and keys are set in
     * initComponents.
     */
    private ClairvoyanceField<Site> clairvoyanceField1;
    private TextFieldWithLabel firstName;
    private JPanel jPanel1;
    private TextFieldWithLabel lastName;
    private TextAreaWithLabel textAreaWithLabel1;
    private TextAreaWithLabel textAreaWithLabel2;
    private SubrecordList<AttachmentInfo> attachments;
    /**
     * Column model for the attachment table; it is created with the instance and filled by the
     * constructor.
     */
    private PersistentObjectTableColumnModel attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
    private TextAreaWithLabel notes;

    public RoomEditView(RoomEditController controller) {
        super(controller);
        
        // The four columns are added before initComponents wraps this column model in the
        // attachments table model; the mimeType column has an empty header.
        attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType",""));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible","Web visible"));
        attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));
        
        initComponents();
    }

    private void initComponents() {
        
        firstName = new TextFieldWithLabel();
        // Assigns a new TabbedPanel to the inherited tabbedPane field, so anything the superclass
        // stored there is replaced before any tab is added.
        tabbedPane = new TabbedPanel();
        jPanel1 = new JPanel();
        textAreaWithLabel2 = new TextAreaWithLabel();
        textAreaWithLabel1 = new TextAreaWithLabel();
        lastName = new TextFieldWithLabel();
        clairvoyanceField1 = new ClairvoyanceField<Site>(Site.class);
        notes = new TextAreaWithLabel();

        setMinimumSize(new java.awt.Dimension(700, 500));

        firstName.setLabelText("Name");
        firstName.setPropertyKey("name");

        tabbedPane.setPropertyKey("tabPanel");

        jPanel1.setOpaque(false);

        textAreaWithLabel2.setLabelText("Facilities");
        textAreaWithLabel2.setPropertyKey("facilities");
        textAreaWithLabel2.setTextileEnabled(true);

        textAreaWithLabel1.setLabelText("Directions");
        textAreaWithLabel1.setPropertyKey("directions");
        textAreaWithLabel1.setTextileEnabled(true);

        // The attachment list is backed by attachmentListModel and the attachmentInfos property,
        // and its remove button is set not to delete records from the database.
        attachments = new SubrecordList<AttachmentInfo>();
        attachments.setRemoveButtonDeletesFromDb(false);
        attachments.setPropertyKey("attachmentInfos");
        attachments.setObjectClass(AttachmentInfo.class);
        attachments.setLabelText("Attachments");
        attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));

        lastName.setLabelText("Seated capacity");
        lastName.setPropertyKey("seatedCapacity");

        // Site picker over Site objects, keyed to the "site" property, with "name" as its display
        // property.
        clairvoyanceField1.setLabelText("Site");
        clairvoyanceField1.setDisplayFieldPropertyKey("name");
        clairvoyanceField1.setPropertyKey("site");
        
        notes.setPropertyKey("notes");
        // Empty label; the area sits directly in the "Notes" tab.
        notes.setLabelText("");
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        // With automatic container gaps on, the vertical group needs no explicit addContainerGap
        // at its top or bottom.
        jPanel1Layout.setAutocreateContainerGaps(true);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally, seated capacity (from 82 pixels) and the site picker (from 317) share one
        // row with an 8-pixel gap between them. The text areas and attachments each start at 407
        // pixels, and every one can stretch to fill the width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(lastName, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE)
                        .add(8, 8, 8)
                        .add(clairvoyanceField1, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE))
                    .add(textAreaWithLabel2, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, textAreaWithLabel1, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, attachments, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top-to-bottom order is set here, not by the horizontal listing: the capacity and site
        // row, then directions (91 pixels, growable), facilities (95), and attachments (99) with
        // no gap before it. All three of these grow to share extra height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lastName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(clairvoyanceField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(textAreaWithLabel1, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(textAreaWithLabel2, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                .add(attachments, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE))
        );

        tabbedPane.addTab("General", jPanel1);
        
        tabbedPane.addTab("Notes", notes);
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The name field and the tab pane share the width between container gaps, each starting at
        // 468 pixels and growing without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, tabbedPane, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, firstName, GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE))
                .addContainerGap())
        );
        // 20 pixels above the name field, a related gap, then the tab pane, which takes all extra
        // height from a 273-pixel start, and 24 pixels at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(firstName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                .add(24, 24, 24))
        );
    }
}
