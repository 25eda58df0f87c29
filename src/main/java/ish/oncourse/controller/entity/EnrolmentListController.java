/*
 * Lists enrolments and runs bulk actions on the highlighted rows: messaging their students,
 * cancelling them and resending confirmations. The cog menu builds one item per action. Cancelling
 * runs in two steps: the menu opens an EnrolmentCancellationController on this list, and that
 * dialog calls back cancelEnrolments with the refund flag, fee and tax. cancelEnrolments and
 * resendEnrolmentConfirmations capture the selection, show a progress overlay and post a foxtrot
 * Job that disposes the overlay on each of its return paths. Two search filters split enrolments
 * by whether their class has ended.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class EnrolmentListController extends ListController<Enrolment> {
    private static final Logger logger = Logger.getLogger(EnrolmentListController.class);
    private static final String SPECIAL_ACTION_MASS_MESSAGE = "mass_message";
    private static final String SPECIAL_ACTION_CANCEL_ENROLMENTS = "cancel_enrolments";

    /**
     * Built on the first call of getCustomSearchNodeKeys and reused after that.
     */
    private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

    @Override
    public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> items = new ArrayList<JMenuItem>();

		// The count is read once here, and every item's text and enabled state use that value.
		int selectionCount = highlightedRecordsCount();

		CogItem massMessage = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				specialMassMessage();
			}
		},null );
		// Example: 1 selected gives Send message to students from 1 enrolment, and 3 give from 3
		// enrolments; with 0 the item is disabled.
		massMessage.setEnabled(selectionCount > 0);
		massMessage.setText("Send message to students from " + selectionCount + " enrolment"
				+ (selectionCount <= 1 ? "" : "s"));
		items.add(massMessage);
		
		// Unlike the message item, which passes null, the cancel and resend items pass a key code.
		CogItem cancelEnrolment = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				specialCancelEnrolments();
			}
		},KeyCode.SPECIAL_CANCEL_ENROLMENTS);
		cancelEnrolment.setEnabled(selectionCount > 0);
		cancelEnrolment.setText("Cancel " + (selectionCount) + " enrolment"
				+ (selectionCount > 1 ? "s" : ""));
		items.add(cancelEnrolment);
		
		CogItem resendEnrolmentConfirmation = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				resendEnrolmentConfirmations();
			}
		}, KeyCode.SPECIAL_EMAIL_50);
		resendEnrolmentConfirmation.setEnabled(selectionCount > 0);
		// Unlike the other items, this text leaves out the count and only turns plural above one.
		resendEnrolmentConfirmation.setText("Resend enrolment confirmation"
				+ (selectionCount > 1 ? "s" : ""));
		items.add(resendEnrolmentConfirmation);


		// Each item is a CogItem whose action is cast to PermissibleAction; the action takes the
		// item's text as its name, and this controller listens to each item.
		for (JMenuItem item : items) {
			if (item != null) {
				PermissibleAction action = (PermissibleAction) item.getAction();
				action.setName(item.getText());
				item.addActionListener(this);
			}
		}
	
		return items;
	}

    
    
    
    
    @Override
    protected String[] getPrefetches() {
        // Related records fetched with each enrolment; they cover the paths the table columns
        // read.
        return new String[] { "courseClass", "courseClass.course", "student",
                "student.contact", "invoiceLine" };
    }

    public EnrolmentListController(CayenneContext context, SavedFind find) {
        super(Enrolment.class, context, true, true, false, find);
        if (logger.isDebugEnabled()) {
            logger.debug("creating enrolment list view");
        }

    }
    
    public EnrolmentListController() {
    	super(Enrolment.class);
    }

    @Override
    public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {

        if (customSearchNodeKeys == null) {
            List<ListViewTreeNode.ListFilterDisplayNode> nodes = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
            nodes.add(new ListViewTreeNode.ListFilterDisplayNode() {

                public String getDisplayLabel() {
                    return "Current enrolments";
                }

                public boolean getIsInitiallySelected() {
                    return true;
                }

                // new Date() is evaluated each time the qualifier is requested, so the cutoff is
                // that moment, not when the list was cached. The two qualifiers are complements: a
                // class ending tomorrow is current, while one that ended yesterday or has no end
                // date falls under Other.
                public Expression getListQualifier() {
                    return ExpressionFactory.noMatchExp("courseClass.endDateTime", null).andExp(
                            ExpressionFactory.greaterOrEqualExp("courseClass.endDateTime", new Date()));
                }
            });

            nodes.add(new ListViewTreeNode.ListFilterDisplayNode() {

                public String getDisplayLabel() {
                    return "Other";
                }

                public boolean getIsInitiallySelected() {
                    return false;
                }

                public Expression getListQualifier() {
                    return ExpressionFactory.matchExp("courseClass.endDateTime", null).orExp(
                            ExpressionFactory.lessExp("courseClass.endDateTime", new Date()));
                }
            });
            // Cached as unmodifiable, so callers cannot change the shared list.
            customSearchNodeKeys = Collections.unmodifiableList(nodes);
        }

        return customSearchNodeKeys;
    }

    /**
     * sends emails to selected enrolments students
     */
    private void specialMassMessage() {
        // Nothing happens when no rows are selected.
        if (highlightedRecords() == null || highlightedRecords().size() == 0) {
            return;
        }
        // get the selected enrolments' contacts
        ArrayList<Contact> students = new ArrayList<Contact>();
        // Each contact is kept once, by equals, so a student with several selected enrolments
        // appears once among the recipients.
        for (Iterator<Enrolment> selected = highlightedRecords().iterator(); selected.hasNext();) {
            Contact contact = selected.next().getStudent().getContact();
            if (!students.contains(contact)) {
                students.add(contact);
            }
        }

        // The message editor gets a new dedicated context of its own, separate from the list's
        // context.
        new MessageEditController(null, ContextManager.getNewDedicatedContext(), students);
    }

    /**
     * Opens the cancellation dialog for the highlighted enrolments.
     */
    private void specialCancelEnrolments() {
        // The dialog reads the highlighted rows from this controller and calls cancelEnrolments on
        // Proceed; if none of the rows is active, it disposes itself instead.
        new EnrolmentCancellationController(thisController());
    }

    @Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel tableColumnModel = new PersistentObjectTableColumnModel(getObjectClass());
        tableColumnModel.addColumn(new PersistentObjectTableColumn("source", "Source"));
        tableColumnModel.addColumn(new PersistentObjectTableColumn("student.contact.contactName", "Name"));
        tableColumnModel.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
        tableColumnModel.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course name"));
        tableColumnModel.addColumn(new PersistentObjectTableColumn("invoiceLine.total_price", "Fee paid"));
        
        tableColumnModel.addColumn(new PersistentObjectTableColumn("status", "Status"));
        return tableColumnModel;
    }


    /**
     * Find fields.
     */
    public static FindProperties findProperties() {
        // Static, so the fields are available without an instance; each call builds a new
        // FindProperties, and getFindProperties does the same.
        FindProperties findProperties = new FindProperties(Enrolment.class);

        findProperties.add("createdOn");
        findProperties.add("courseClass.code", "Class code");
        findProperties.add("courseClass.course.code", "Course code");
        findProperties.add("courseClass.course.name", "Course name");

        findProperties.add("courseClass.startDateTime", "Class start date");
        findProperties.add("courseClass.endDateTime", "Class end date");
        findProperties.add("source");
        findProperties.add("status");
        findProperties.add("student.contact.firstName");
        findProperties.add("student.contact.lastName");
        findProperties.add("studyReason");
        return findProperties;
    }

    public FindProperties getFindProperties() {
        return findProperties();
    }

    public ViewController newRecord() {
        // Returns null because a new enrolment is made through the quick enrol controller rather
        // than an edit controller of this list.
        controllerManager().createQuickEnrolController();
        return null;
    }

	@Override
	protected void initActions() {
		super.initActions(KeyCode.ENROLMENT);
	}

    /**
     * cancels the selected enrolments, optionally refunding them
     * 
     * @param refund
     *            whether to refund the enrolments
     * @param cancellationFee
     *            amount to charge as a cancellation fee
     * @param tax
     *            tax of the cancellation fee
     */
    public void cancelEnrolments(final boolean refund, final Money cancellationFee, final Tax tax) {
       
    	// The selection is captured before posting, so the job works on the rows that were
    	// highlighted when it started.
    	final List<?>enrolments=highlightedRecords();
    	
    	final ProgressComponent progressBar=ProgressComponent.createProgressOverlay(getFrame(), false);

       
        
        // foxtrot's Worker.post runs the job on a worker thread while the event queue keeps being
        // served, and returns when the job ends.
        Worker.post(new Job() {

            public Object run() {
                progressBar.setProgress(0, "Canceling " + enrolments.size() + " enrolments");
                
                
                // Every selected enrolment is brought into one new dedicated context by object id,
                // so the changes stay out of the list's context and a rollback discards all of
                // them together.
                CayenneContext context=ContextManager.getNewDedicatedContext();
                List<Enrolment> localEnrolments=new ArrayList<Enrolment>();
                for (Iterator enIt=enrolments.iterator();enIt.hasNext();) {
                	Enrolment e=(Enrolment)enIt.next();
                	Enrolment localEnrolment = (Enrolment)context.localObject(e.getObjectId(), null);
                	localEnrolments.add(localEnrolment);
                }
                
                
                
                ValidationResult result = new ValidationResult();
                List cancelledEnrolments;
                // Only refundEnrolments receives the fee and tax; both paths record problems in
                // result, report to the overlay and return the enrolments they cancelled.
                if (refund) {
                    cancelledEnrolments = Enrolment.refundEnrolments(localEnrolments, cancellationFee, tax,result,progressBar);
                } else {
                    // no refund
                    cancelledEnrolments = Enrolment.cancelEnrolments(localEnrolments,result,progressBar);
                }
                progressBar.setText(" Refreshing lists ...");

                // Any failure rolls back the whole batch and shows only the first failure's
                // message; nothing is committed and no message is sent.
                if (result.hasFailures()) {
                    progressBar.dispose();
                    context.rollbackChanges();
                    getFrame().createModalDialog(
                            "Could not cancel enrolment.<br>" + ((ValidationFailure) result.getFailures().get(0)).getError());
                    return null;
                }

                progressBar.setText("Saving changes ...");
                // When no enrolment was cancelled, nothing is committed, no messages are sent and
                // the list is not refreshed.
                if (cancelledEnrolments.size() > 0) {

                    try {
                    	// The commit comes before the cancellation messages, so no message goes
                    	// out for changes that failed to save; on success the list is refreshed to
                    	// show the new statuses.
                    	context.commitChanges();
                    } catch (Exception e) {
                        // A failed commit shows a generic message, and the job ends without
                        // sending messages or refreshing the list.
                        progressBar.dispose();
                        getFrame()
                                .createModalDialog(
                                        "Cannot complete the operation, there are problems with data validation. Class is not cancelled.");
                        return null;
                    }

                    // send the cancellation messages
                    Enrolment.sendEnrolmentCancelMessage(cancelledEnrolments,thisController() );
                    progressBar.dispose();
                    updateList();
                } else {
                    progressBar.dispose();
                }
                return null;
            }

        });
    }

    /**
     * Used for reporting features.
     * 
     * @see ish.oncourse.controller.ListController#getReportableEntities()
     */
    public List<String> getReportableEntities() {
        // Reports use the entity name the resolver maps to the list's object class, as a one-item
        // list.
        String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
        return Arrays.asList(new String[] { entityName });
    }

    /**
     * Redefine because we want to search for the student's contact name instead of the default one.
     * 
     * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
     */
    public void setQuickSearchText(String text) {
        // Quick search matches the student's contact name through the student.contact path instead
        // of using the default search.
        setFindFilter(Contact.createNameExpressionToSearchContacts(text, "student.contact"));
    }

    public void resendEnrolmentConfirmations() {
        
    	// The selection is captured before the job is posted, as in cancelEnrolments.
    	final List<?>enrolments=highlightedRecords();
    	
    	final ProgressComponent progressBar=ProgressComponent.createProgressOverlay(getFrame(), false);

       
        
        Worker.post(new Job() {

            public Object run() {
                progressBar.setProgress(0, "Creating confirmations");
                
                for (Iterator eIt=enrolments.iterator();eIt.hasNext();) {
                	Enrolment e=(Enrolment)eIt.next();
                	// Each enrolment gets a new MessageHandler with its own new dedicated context,
                	// which then runs queueEnrolmentConfirmation for it.
                	new MessageHandler(ContextManager.getNewDedicatedContext(),PreferenceController.getController(), ContextManager.getObjectTypes(),LoginController.getCurrentUser()).queueEnrolmentConfirmation(e);
                }
                progressBar.setText(" Refreshing lists ...");

                progressBar.setText("Saving changes ...");
                progressBar.dispose();
                
                // The closing dialog is shown once the loop ends, whatever the size of the
                // selection.
                getFrame().createModalDialog("Enrolment confirmations sent.");
             
                return null;
            }

        });
        
    }
    


}
