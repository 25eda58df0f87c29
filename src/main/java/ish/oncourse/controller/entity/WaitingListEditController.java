/*
 * Edits a waiting list entry, showing its student through the derived key CONTACT_PROPERTY.
 * Reading that key gives the student's contact, and writing a contact marks it as a student and
 * attaches that student, loaded into this editor's context. Validation requires a contact and a
 * course that allows waiting lists. Adding and removing sites arrive as property change events
 * from the view: adding builds a chooser sheet of the sites not yet linked, and removing updates
 * the relationship and revalidates.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.WaitingListEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ManyToManyModal;
import ish.view.components.SubrecordList;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.List;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class WaitingListEditController extends EditController<WaitingList> {
	
	/**
	 * Derived key with no record field behind it; it reads and writes the record's student.
	 */
	public static final String CONTACT_PROPERTY = "contact_prop";
	private static Logger logger = Logger.getLogger(WaitingListEditController.class);

	public WaitingListEditController(ViewController parent, CayenneContext dbc, ViewController parentController, WaitingList record, Boolean opensAnotherController)
	throws IllegalStateException, NullPointerException {
		super(parent, dbc, parentController, record, opensAnotherController);
		
	}

	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	@Override
	public void init() {
		this.keyCode = KeyCode.WAITING_LIST;
		// A new entry starts with a student count of 1. An existing entry routes its student's
		// contact through setValueForKey before the view is built, which ensures the contact is
		// flagged as a student.
		if (getRecord().isNewRecord()){
			getRecord().setStudentCount(new Integer(1));
		} else {
			setValueForKey(CONTACT_PROPERTY, getRecord().getStudent().getContact());
		}
		this.setViewPanel(new WaitingListEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// studentNotes gets access 1 after super.init().
		fireEvent(new AccessRightsChangeEvent(this, "studentNotes", 1));
	}

	
	/**
	 * @see ish.oncourse.controller.EditController#getRecord()
	 */
	@Override
	public WaitingList getRecord() {
		return super.getRecord();
	}

	/**
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// A missing student fails as a missing contact. A course fails only when it is set and
		// disallows waiting lists, so no course passes this check.
		if(getValueForKey(CONTACT_PROPERTY) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "The student must be an exisiting contact. Create a contact record for this student first"));
		}
		if (getRecord().getCourse()!=null && !getRecord().getCourse().getAllowWaitingLists()) {
			result.addFailure(ValidationFailure.validationFailure(this, "course", "Current course can't be added to the waiting list."));
		}
		return result;
	}

	

	/**
	 * Returns the student's contact for {@link #CONTACT_PROPERTY}, otherwise the value of the given key.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			return getRecord().getStudent() == null ? null : getRecord().getStudent().getContact();
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * For {@link #CONTACT_PROPERTY}, sets the student of the given contact, marking the contact as a student if needed.
	 */
	@Override
	public void setValueForKey(String key, Object newValue) {
		if (CONTACT_PROPERTY.equals(key)) {
			// Null clears the student. Otherwise the contact's student must exist here, and it is
			// loaded by ObjectId into this editor's context so record and student share one
			// context.
			if(newValue == null) {
				getRecord().setStudent(null);
			} else {
				Contact contact = (Contact) newValue;
				if(!contact.getIsStudent()) {
					contact.setIsStudent(true);
				}
				getRecord().setStudent((Student)getContext().localObject(contact.getStudent().getObjectId(), null));
			}	
		} else {
			super.setValueForKey(key, newValue);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	public String getEntityName() {
		return "Waiting List";
	}
	public String getRecordDescription() {
		return "";
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Loads every site in the shared context, 50 rows per page, ordered like the list's
		// columns. Linked sites are converted to that context before removal so that equality
		// matches.
		if ("add_site".equals(evt.getPropertyName())) {
			SubrecordList subrecordList = (SubrecordList) evt.getSource();
			SelectQuery select = new SelectQuery(Site.class);
			select.setPageSize(50);
			for(Ordering  o : subrecordList.getTableColumnModel().getOrderings()) {
				select.addOrdering(o);
			}
			CayenneContext shared = ContextManager.getSharedContext();
			List<?> remainingSiteList = shared.performQuery(select);
			for(Site existingSite : getRecord().getSites()) {
				remainingSiteList.remove(shared.localObject(existingSite));
			}
			
			// If no sites are available for relationship.
			if (remainingSiteList.size() == 0) {
				getFrame().createModalDialog("There are no sites available to add to this waiting list. Please first add sites from the resources menu.");
			} else {
				PersistentObjectTableModel tableModel = new PersistentObjectTableModel(new PersistentObjectTableColumnModel(subrecordList.getTableColumnModel()));
				tableModel.updateWithList(remainingSiteList,false);
				@SuppressWarnings("unchecked")
				ManyToManyModal m2m = new ManyToManyModal<Site>(tableModel, this, subrecordList.getPropertyKey());
				m2m.addPropertyChangeListener("sortOrderChanged", this);
				// The sheet is 100 pixels smaller than the frame each way; a 1200 by 800 frame
				// gives 1100 by 700.
				m2m.setMinimumSize(new Dimension(getFrame().getWidth() - 100, getFrame().getHeight() - 100));
				getFrame().createSheet(m2m);
			}
		} else if ("remove_site".equals(evt.getPropertyName())) {
			// The site is removed from the relationship named by the list's property key. The
			// entry is then revalidated and a "sites" change event is sent.
			SubrecordList subrecordList = (SubrecordList) evt.getSource();
			PersistentObject objectToRemove = (PersistentObject) evt.getNewValue();
			String property = subrecordList.getPropertyKey();
			getRecord().removeValueForKey(property, objectToRemove);
			processValidation();
			fireEvent(new CustomValueChangeEvent(this, "sites"));
			
		} else {
			super.propertyChange(evt);
		}
	}


}
