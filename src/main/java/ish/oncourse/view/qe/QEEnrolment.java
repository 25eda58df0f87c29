/*
 * Builds the enrolment panel and lets course classes be dragged onto it. The course code and
 * course name lookups both bind to one controller key. Below them sit the course description, a
 * table of classes whose row selection fires "class_selected_action" on the controller, and then
 * the discount, concession and study reason fields. The panel is its own drop target: dragEnter
 * and drop unpack a PersistentObject and go further only if its class is exactly CourseClass and
 * QEEnrolmentController's acceptDropCourseClass returns true. Drop then feeds that class in
 * through the course code field, as if it had been picked there.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class QEEnrolment extends ViewPanel implements DropTargetListener
{
	private static final long serialVersionUID = 1L;	
	private static final Logger logger = Logger.getLogger(QEEnrolment.class);

	private static ImageIcon ENROLMENT_ICON = ResourcesUtil.imageIcon("/resources/images/newQE/32x32/enrolment.png");
	// The course code field: a dropped class is set through it, as if picked there.
	private ClairvoyanceField<CourseClass> classCombo;

	public QEEnrolment(QEEnrolmentController enrolmentController)
	{
		super(enrolmentController);
		initComponents();

		// Constructing the DropTarget with this panel as both component and listener registers it
		// with the panel, so the new object need not be stored.
		new DropTarget(this, this);
	}
	
	private void initComponents()
	{
		// With nogrid, each row lays out its components on its own. The row spec puts 20-pixel
		// gaps between sections and related gaps within them.
		this.setLayout(new MigLayout("nogrid, gapx related", "fill, grow", "[]20[]related[]20[]0[]related[]20[]10"));

		Label enrolmentHead = new Label();
		enrolmentHead.setText("Enrolment");
		enrolmentHead.setIcon(ENROLMENT_ICON);
		enrolmentHead.setFont(StyleManager.SubHeadFont);
		enrolmentHead.setHorizontalTextPosition(SwingConstants.RIGHT);
		add(enrolmentHead, "wrap");



		ClairvoyanceField<CourseClass> classClair;
		ClairvoyanceField<Course> courseClair;

		
		classClair = new ClairvoyanceField<CourseClass>(CourseClass.class);
		classCombo = classClair;
		classClair.setLabelText("Course code");
		classClair.setDisplayFieldPropertyKey("code");
		// The course name lookup below uses this same key, so picking by code or by name writes
		// the one controller value.
		classClair.setPropertyKey("seleced_course");
		// This field also searches new objects, but it cannot create a class from typed text.
		classClair.setSearchForNewObjects(true);
		classClair.setAllowsRecordCreation(false);

		add(classClair, "width 150, growprio 30");
		

		courseClair = new ClairvoyanceField<Course>(Course.class);
		courseClair.setLabelText("Course name");
		courseClair.setDisplayFieldPropertyKey("name");
		courseClair.setPropertyKey("seleced_course");
		// The course name lookup offers only courses whose currentlyOffered is true.
		courseClair.setExpression(ExpressionFactory.matchExp("currentlyOffered", Boolean.TRUE));
		add(courseClair, "growprio 70, wrap");

		
		LabelComponent brochureDescription = new LabelComponent();
		brochureDescription.setPropertyKey("courseClass.course.printedBrochureDescription");
		brochureDescription.setFont(StyleManager.EntryFieldFont);
		// The label is hidden while the description is null, so the layout closes up around it.
		brochureDescription.setHideWhenNull(true);
		brochureDescription.setWrap(true);
		add(brochureDescription, "width 500, wrap");
		
		LabelComponent classNumber = new LabelComponent();
		classNumber.setPropertyKey("class_selected_name"); 
		classNumber.setFont(StyleManager.SubHeadFont);
		add(classNumber, "aligny bottom");


        CheckBox deletedCheckBox = new CheckBox();
		deletedCheckBox.setLabelText("Show finished classes");
		deletedCheckBox.setPropertyKey("finished_classes");
		deletedCheckBox.setFont(StyleManager.LabelFont);
		// setNegate(true) inverts the binding between this box and the "finished_classes" value.
		deletedCheckBox.setNegate(true);
		add(deletedCheckBox, "gapleft push, aligny bottom, alignx right, wrap");
		
		
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(CourseClass.class);
		
		// Each column reads a CourseClass property by key. Dotted keys such as "room.site.name"
		// reach through related records.
		columnModel.addColumn(new PersistentObjectTableColumn("status_icon", ""));
		columnModel.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
        columnModel.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));
        columnModel.addColumn(new PersistentObjectTableColumn("sessionsCount", "Sessions"));
        columnModel.addColumn(new PersistentObjectTableColumn("room.site.name", "Site"));
        columnModel.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
        columnModel.addColumn(new PersistentObjectTableColumn("enrolments_count", "Enrolments"));
        columnModel.addColumn(new PersistentObjectTableColumn("places_left", "Vacancies"));
        columnModel.addColumn(new PersistentObjectTableColumn("tutor_names_abridged", "Tutor"));

        SubrecordList list = new SubrecordList<CourseClass>();
		list.setPropertyKey("course_classes");
		list.setObjectClass(CourseClass.class);
        // The add and remove actions are empty and rows cannot be deselected, so the list serves
        // for choosing a class rather than editing the list.
        list.setAddButtonAction("");
        list.setRemoveButtonAction("");
        list.setCanDeselectRows(false);
		list.setDisplayCount(false);
		list.setLabelText("");
		list.setSelectRecordAction("class_selected_action");
        list.setTableModel(new PersistentObjectTableModel<CourseClass>(columnModel));
        // The 100-pixel minimum height keeps some rows visible when space is tight; the layout
        // asks for 150.
        list.setMinimumSize(new Dimension(0, 100));
        add(list, "wrap, height 150");


		LabelComponent pc = new LabelComponent();
		pc.setPropertyKey("courseClass.message");
		pc.setForeground(Color.RED.darker());
		pc.setFont(StyleManager.EntryFieldFont);
		// This message appears only when the class has one, in dark red and wrapped to 500 pixels.
		pc.setHideWhenNull(true);
		pc.setWrap(true);
		add(pc, "width 500, wrap");

        TextFieldWithLabel discount = new TextFieldWithLabel();
		discount.setLabelText("Discount");
		discount.setPropertyKey("discount_prop");
		add(discount, "width 80:80");
		
		ComboBox concessionCombo = new ComboBox();
		concessionCombo.setLabelText("Concession");
		concessionCombo.setPropertyKey("discount_combo_prop");
		add(concessionCombo, "gapright push, wrap");
		

		ComboBox studyReasonCombo = new ComboBox();
		studyReasonCombo.setLabelText("Study reason");
		studyReasonCombo.setPropertyKey("studyReason");
		add(studyReasonCombo, "width 100, gapright push, gapbottom push, wrap");

		
	}

	/**
	 * Creates an edit controller for the enrolment's chosen class and registers it with the
	 * controller manager. Nothing happens when no class is set.
	 */
	private void bRemove1ActionPerformed(ActionEvent e) {
        if (((QEEnrolmentController) getViewController()).getRecord().getCourseClass() != null) {
            EditController courseClassController = ControllerFactory.createEditController(
            		((QEEnrolmentController)getViewController()).getRecord().getCourseClass(), null, false);
            getViewController().controllerManager().addController(courseClassController);
        }
	}
	
	// TODO: do some real code here.
	public boolean getEditable() {
		// Every drag handler checks this value first, and it always returns true.
		return true;
	}


    public void dropActionChanged(DropTargetDragEvent dtde)
	{

	}

	public void dragEnter(DropTargetDragEvent evt)
	{
		if (getEditable()) {
			try {
				// The data is read through a DropTargetDropEvent built on the same context and
				// location with no actions. Only its getTransferable is used.
				Transferable data = new DropTargetDropEvent(
						evt.getDropTargetContext(), evt.getLocation(),
						DnDConstants.ACTION_NONE, DnDConstants.ACTION_NONE)
						.getTransferable();
				PersistentObject o = (PersistentObject) data.getTransferData(PersistentObject.DATA_FLAVOUR);

				// The runtime class must equal CourseClass exactly (a subclass fails the == test)
				// and the controller must approve it. In that case the method returns without
				// rejecting, leaving the drag accepted.
				if (o != null && CourseClass.class == o.getClass()
						&& ((QEEnrolmentController)getViewController()).acceptDropCourseClass((CourseClass)o)) {
					return;
				}

			} catch (Exception e) {
				// Any failure to read or cast the data is logged at debug level and falls through
				// to rejectDrag.
				logger.debug("drop unsuccesful", e);
			}
		}
		evt.rejectDrag();
	}

	public void dragExit(DropTargetEvent dte)
	{

	}

	public void dragOver(DropTargetDragEvent evt)
	{
		// dragOver rejects only on editability; the type and approval checks were already made in
		// dragEnter.
		if (!getEditable()) {
			evt.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent evt)
	{
		if (getEditable()) {
			try {

				Transferable data = evt.getTransferable();
				PersistentObject o = (PersistentObject) data.getTransferData(PersistentObject.DATA_FLAVOUR);

				if (o != null && CourseClass.class == o.getClass()) {
					// The dropped object may belong to another context, so it is fetched by
					// ObjectId into this controller's context before use.
					CourseClass localClass = (CourseClass) getViewController().getContext().localObject(o.getObjectId());

    				if (((QEEnrolmentController)getViewController()).acceptDropCourseClass(localClass)) {
    					// The class goes in through valueChanged on classCombo, the same path as
    					// picking it in the course code field. update then refreshes the
    					// controller, and only after that is the drop accepted as a link and
    					// completed.
    					getViewController().valueChanged(classCombo, localClass);
    					((QEEnrolmentController)getViewController()).update();
    					evt.acceptDrop(DnDConstants.ACTION_LINK);
    					evt.dropComplete(true);
    					return;
    				}

				}

			} catch (Exception e) {
				// Failures here are logged at error level, whereas dragEnter logs them at debug
				// level, and then fall through to rejectDrop.
				logger.error("drop unsuccesful", e);
			}
			// Reached when the object is null, is not exactly a CourseClass, is refused by the
			// controller, or when reading it threw an exception.
			evt.rejectDrop();
		}
	}

}
