/*
 * Builds the site edit form on top of TimetabledEditView: a name field above the inherited tabbed
 * pane. Its three tabs hold general details with a rooms list, directions text with attachments,
 * and notes. The constructor fills the room and attachment column models, then runs initComponents
 * inside the existing try block. initComponents uses MigLayout for the tab contents and a
 * swing-layout GroupLayout for this panel; the "Find this location" label is the one widget that
 * calls back into the controller.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Room;
import ish.oncourse.controller.entity.SiteEditController;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SiteEditView extends TimetabledEditView {
	private static final Logger logger = Logger.getLogger( SiteEditView.class );
	
	private static final long serialVersionUID = 1L;
	/**
	 * Column model for the rooms table; it is created with the instance and filled in the
	 * constructor with name, site name and seated capacity columns.
	 */
	private PersistentObjectTableColumnModel roomModel = new PersistentObjectTableColumnModel(Room.class);
	private JPanel directionsPanel;
    private TextAreaWithLabel entryDrivingDirections;
    private TextFieldWithLabel entryName;
    private TextFieldWithLabel entryPostcode;
    private TextFieldWithLabel state;
    private TextAreaWithLabel entryPubTransDirections;
    private TextAreaWithLabel entrySpecialInstructions;
    private SubrecordList<AttachmentInfo> attachments;
    /**
     * Attachment column model, created in the constructor rather than at declaration; it must
     * exist before initComponents wraps it in the attachments table model.
     */
    private PersistentObjectTableColumnModel attachentListModel;
    private TextFieldWithLabel entryStreet;
    private TextFieldWithLabel entrySuburb;
    private JPanel generalPanel;
    private JSplitPane jSplitPane1;
    private SubrecordList<Room> roomSubrecordList;
    private TagsComponent tagsComponent1;
    private CheckBox administrationCentre;
    
    public SiteEditView(SiteEditController controller) {
    	
    	super(controller);
    	
    	roomModel.addColumn(new PersistentObjectTableColumn("name","Name"));
    	roomModel.addColumn(new PersistentObjectTableColumn("site.name","Site"));
    	roomModel.addColumn(new PersistentObjectTableColumn("seatedCapacity","Seats"));

    	attachentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);    	
    	attachentListModel.addColumn(new PersistentObjectTableColumn("mimeType",""));
    	attachentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
    	attachentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible","Web visible"));
    	attachentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));
    	
    	// An exception from initComponents is printed and rethrown, so no half-built view is
    	// returned.
    	try {
			initComponents();
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Could not build the site edit view", e);
		}
    }
    
    
    /**
     * Tabs are added to the inherited tabbedPane without creating it here, so it must already be
     * non-null when the constructor calls this method.
     */
    private void initComponents() {
    	entryName = new TextFieldWithLabel();
    	tagsComponent1 = new TagsComponent();
        tagsComponent1.setPropertyKey("taggingRelations");
        administrationCentre = new CheckBox();
        generalPanel = new JPanel();
        
        // Latitude and longitude right-align both their label and their value, and each is fixed
        // at 100 pixels when placed below.
        TextFieldWithLabel latitudeField = new TextFieldWithLabel();
    	latitudeField.setPropertyKey("latitude");
    	latitudeField.setLabelText("Latitude");
    	latitudeField.setLabelHorizontalAlignment(SwingConstants.TRAILING);
    	latitudeField.setAlignsTextRight(true);
    	
    	TextFieldWithLabel longitudeField = new TextFieldWithLabel();
    	longitudeField.setPropertyKey("longitude");
    	longitudeField.setLabelText("Longitude");
    	longitudeField.setLabelHorizontalAlignment(SwingConstants.TRAILING);
    	longitudeField.setAlignsTextRight(true);
    	
    	Label findLocationLabel = new Label();
    	// Any click on the label casts the view controller to SiteEditController and calls
    	// showLocationCoords. The cast holds only while getViewController returns the controller
    	// passed to this view's constructor.
    	findLocationLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				((SiteEditController)getViewController()).showLocationCoords();
			}
		});
    	findLocationLabel.setUnderlineWhenMouseOver(true);
    	findLocationLabel.setText("Find this location");
    	
        roomSubrecordList = new SubrecordList<Room>(KeyCode.ROOM);
        entrySuburb = new TextFieldWithLabel();
        entryStreet = new TextFieldWithLabel();
        entryPostcode = new TextFieldWithLabel();
        state = new TextFieldWithLabel();

        // Three columns, with only the third growing; eight rows, with only the seventh growing
        // and filling. Tracing the adds: tags, administration centre, show on web and street each
        // span a full row. Suburb takes two columns, and postcode and state split the third at
        // exactly 50 pixels each. Latitude, longitude and the find label make row six. The rooms
        // list lands in row seven and takes the extra height, which leaves row eight empty.
        generalPanel.setLayout(new MigLayout("wrap 3","[] [] [grow]", "[][][][][][][grow, fill][]"));
        generalPanel.setMinimumSize(new java.awt.Dimension(400, 500));
    	generalPanel.add(tagsComponent1, "span 3");
		generalPanel.add(administrationCentre, "span 3");
		CheckBox showOnWebCheckBox = new CheckBox();
	    showOnWebCheckBox.setLabelText("Show this site on the website");
	    showOnWebCheckBox.setPropertyKey("isShownOnWeb");
	    generalPanel.add(showOnWebCheckBox, "span 3");
		generalPanel.add(entryStreet,"growx, span 3");
		generalPanel.add(entrySuburb,"growx, span 2");
		generalPanel.add(entryPostcode, "split 2, w 50!");
		generalPanel.add(state, "w 50!");
		generalPanel.add(latitudeField,"w 100!");
        generalPanel.add(longitudeField,"w 100!");
        generalPanel.add(findLocationLabel, "growx");
    	generalPanel.add(roomSubrecordList,"grow, span 3");
    	
    	directionsPanel = new JPanel();
    	// One column and four rows, each weighted grow 25, so driving directions, public transport
    	// directions, special instructions and attachments split spare height equally.
    	directionsPanel.setLayout(new MigLayout("wrap 1","[grow]", "[grow 25] [grow 25] [grow 25] [grow 25]"));

    	entryDrivingDirections = new TextAreaWithLabel();
    	entryPubTransDirections = new TextAreaWithLabel();
    	entrySpecialInstructions = new TextAreaWithLabel();

    	// Same attachment setup as the room form, backed by attachentListModel and the
    	// attachmentInfos property.
    	attachments = new SubrecordList<AttachmentInfo>();
        attachments.setRemoveButtonDeletesFromDb(false);
        attachments.setPropertyKey("attachmentInfos");
        attachments.setObjectClass(AttachmentInfo.class);
        attachments.setLabelText("Attachments");
        attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachentListModel));
        
        directionsPanel.add(entryDrivingDirections, "grow");
        directionsPanel.add(entryPubTransDirections, "grow");
        directionsPanel.add(entrySpecialInstructions, "grow");
        directionsPanel.add(attachments, "grow");
        
        // Labels and property keys are set after several of these widgets were already added to
        // generalPanel; all of them are set before initComponents returns.
        entryName.setLabelText("Name");
        entryName.setPropertyKey("name");

        generalPanel.setOpaque(false);
        
        roomSubrecordList.setLabelText("Rooms");
        roomSubrecordList.setObjectClass(Room.class);
        roomSubrecordList.setPropertyKey("rooms");
        roomSubrecordList.setTableModel(new PersistentObjectTableModel<Room>(roomModel));
        
        entrySuburb.setLabelText("Suburb");
        entrySuburb.setPropertyKey("suburb");

        entryStreet.setLabelText("Street");
        entryStreet.setPropertyKey("street");

        entryPostcode.setLabelText("Postcode");
        entryPostcode.setPropertyKey("postcode");

        state.setLabelText("State");
        state.setPropertyKey("state");

        tabbedPane.addTab("General", generalPanel);

        administrationCentre.setPropertyKey("isAdministrationCentre");
        administrationCentre.setLabelText("Administration centre");

        entryDrivingDirections.setLabelText("Driving directions");
        entryDrivingDirections.setPropertyKey("drivingDirections");
        entryDrivingDirections.setTextileEnabled(true);

        entryPubTransDirections.setLabelText("Public transport directions");
        entryPubTransDirections.setPropertyKey("publicTransportDirections");
        entryPubTransDirections.setTextileEnabled(true);

        entrySpecialInstructions.setLabelText("Special instructions");
        entrySpecialInstructions.setPropertyKey("specialInstructions");
        entrySpecialInstructions.setTextileEnabled(true);

        tabbedPane.addTab("Directions", directionsPanel);

    	TextAreaWithLabel notesField = new TextAreaWithLabel();
        notesField.setPropertyKey("notes");
        notesField.setLabelText("");
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout());
        notesPanel.add(notesField);
    	tabbedPane.addTab("Notes", notesField);
    	
        // The layout is built for this panel but installed with setLayout only after both groups
        // are defined.
        GroupLayout layout = new GroupLayout(this);
		// Horizontally, the name field sits between container gaps, starting at 700 pixels, while
		// the tab pane spans the full width with no gaps and is never narrower than its preferred
		// width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.TRAILING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(entryName, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
				.addContainerGap())
			.add(tabbedPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
		);
		// Vertically: 20 pixels, the name field, a related gap, then the tab pane, which starts at
		// 315 pixels and takes all extra height, and a container gap at the bottom.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(20, 20, 20)
				.add(entryName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(tabbedPane, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
				.addContainerGap())
		);
		setLayout(layout);
    }
}
