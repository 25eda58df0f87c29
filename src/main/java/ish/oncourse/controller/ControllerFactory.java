/*
 * Maps persistent entity classes to the edit controller classes that edit them, and builds those
 * controllers. Every overload ends in the six-argument record overload. The class-based overloads
 * first create a new record in the edit context; for Student or Tutor they also create a Contact
 * linked to it. The controller class comes from the parent's override if there is one, otherwise
 * from EDIT_CONTROLLERS by the record's exact runtime class, and tag-group Tags then replace
 * either choice. The controller is built by reflection, with the parent passed in either the first
 * or the third constructor slot.
 */
package ish.oncourse.controller;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ArticleProduct;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Image;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.AccountEditController;
import ish.oncourse.controller.entity.AttachmentInfoEditController;
import ish.oncourse.controller.entity.CertificateEditController;
import ish.oncourse.controller.entity.ClassCostEditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ConcessionTypeEditController;
import ish.oncourse.controller.entity.ContactEditController;
import ish.oncourse.controller.entity.ContactRelationController;
import ish.oncourse.controller.entity.CourseEditController;
import ish.oncourse.controller.entity.CustomFieldsTypeEditController;
import ish.oncourse.controller.entity.DefinedTutorRoleEditController;
import ish.oncourse.controller.entity.DiscountEditController;
import ish.oncourse.controller.entity.DiscountMembershipEditController;
import ish.oncourse.controller.entity.EmailTemplateEditController;
import ish.oncourse.controller.entity.EnrolmentEditController;
import ish.oncourse.controller.entity.ImageEditController;
import ish.oncourse.controller.entity.InvoiceEditController;
import ish.oncourse.controller.entity.InvoiceLineEditController;
import ish.oncourse.controller.entity.MailingListEditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.controller.entity.MessagePersonEditController;
import ish.oncourse.controller.entity.ModuleEditController;
import ish.oncourse.controller.entity.OutcomeEditController;
import ish.oncourse.controller.entity.PayRateEditController;
import ish.oncourse.controller.entity.PaymentInEditController;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.controller.entity.ProductEditController;
import ish.oncourse.controller.entity.QualificationEditController;
import ish.oncourse.controller.entity.ReportEditController;
import ish.oncourse.controller.entity.RoomEditController;
import ish.oncourse.controller.entity.SiteEditController;
import ish.oncourse.controller.entity.StudentConcessionEditController;
import ish.oncourse.controller.entity.TagGroupsEditController;
import ish.oncourse.controller.entity.TaxEditController;
import ish.oncourse.controller.entity.TrainingPackageEditController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.entity.UserEditController;
import ish.oncourse.controller.entity.WaitingListEditController;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.oncourse.controller.preference.ACLRoleEditController;
import ish.oncourse.controller.preference.ContactRelationTypeEditController;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ControllerFactory {
	
	private static final Logger logger = Logger.getLogger(ControllerFactory.class);

	/**
	 * Read-only lookup table from record class to controller class. It is filled once in the
	 * static block into a LinkedHashMap, which keeps insertion order, and then wrapped so callers
	 * cannot change it. Lookups go by exact class, so a subclass has no controller unless it has
	 * its own entry.
	 */
	public static final Map<Class<? extends PersistentObjectI>, Class<? extends EditController<?>>> EDIT_CONTROLLERS;

	static {
		Map<Class<? extends PersistentObjectI>, Class<? extends EditController<?>>> tmpEditControllers = new LinkedHashMap<Class<? extends PersistentObjectI>, Class<? extends EditController<?>>>();
		tmpEditControllers.put(ACLRole.class, ACLRoleEditController.class);
		tmpEditControllers.put(Account.class, AccountEditController.class);
		// ArticleProduct, MembershipProduct, VoucherProduct and Product all share
		// ProductEditController, but each has its own key because lookups never walk up to a
		// superclass.
		tmpEditControllers.put(ArticleProduct.class, ProductEditController.class);
		tmpEditControllers.put(AttachmentInfo.class, AttachmentInfoEditController.class);
		tmpEditControllers.put(Certificate.class, CertificateEditController.class);
		tmpEditControllers.put(ClassCost.class, ClassCostEditController.class);
		tmpEditControllers.put(ConcessionType.class, ConcessionTypeEditController.class);
		tmpEditControllers.put(Contact.class, ContactEditController.class);
		tmpEditControllers.put(ContactRelation.class, ContactRelationController.class);
		tmpEditControllers.put(ContactRelationType.class, ContactRelationTypeEditController.class);
		tmpEditControllers.put(Course.class, CourseEditController.class);
		tmpEditControllers.put(CourseClass.class, ClassEditController.class);
		tmpEditControllers.put(CourseClassTutor.class, TutorRoleEditController.class);
		tmpEditControllers.put(CustomFieldType.class, CustomFieldsTypeEditController.class);
		tmpEditControllers.put(DefinedTutorRole.class, DefinedTutorRoleEditController.class);
		tmpEditControllers.put(Discount.class, DiscountEditController.class);
		tmpEditControllers.put(DiscountMembership.class, DiscountMembershipEditController.class);
		tmpEditControllers.put(Enrolment.class, EnrolmentEditController.class);
		tmpEditControllers.put(Image.class, ImageEditController.class);
		tmpEditControllers.put(Invoice.class, InvoiceEditController.class);
		tmpEditControllers.put(InvoiceLine.class, InvoiceLineEditController.class);
		tmpEditControllers.put(MembershipProduct.class, ProductEditController.class);
		tmpEditControllers.put(Message.class, MessageEditController.class);
		tmpEditControllers.put(MessagePerson.class, MessagePersonEditController.class);
		tmpEditControllers.put(Module.class, ModuleEditController.class);
		tmpEditControllers.put(Outcome.class, OutcomeEditController.class);
		tmpEditControllers.put(PaymentIn.class, PaymentInEditController.class);
		tmpEditControllers.put(PaymentOut.class, PaymentOutEditController.class);
		tmpEditControllers.put(PayRate.class, PayRateEditController.class);
		tmpEditControllers.put(Payslip.class, PayslipEditController.class);
		tmpEditControllers.put(Product.class, ProductEditController.class);
		tmpEditControllers.put(Qualification.class, QualificationEditController.class);
		tmpEditControllers.put(Report.class, ReportEditController.class);
		tmpEditControllers.put(MessageTemplate.class, EmailTemplateEditController.class);
		tmpEditControllers.put(Room.class, RoomEditController.class);
		tmpEditControllers.put(Site.class, SiteEditController.class);
		// Student and Tutor go to the contact editor; the class-based overload creates the Contact
		// that owns each new Student or Tutor record.
		tmpEditControllers.put(Student.class, ContactEditController.class);
		tmpEditControllers.put(StudentConcession.class, StudentConcessionEditController.class);
		tmpEditControllers.put(SystemUser.class, UserEditController.class);
		tmpEditControllers.put(Tax.class, TaxEditController.class);
		tmpEditControllers.put(TrainingPackage.class, TrainingPackageEditController.class);
		tmpEditControllers.put(Tutor.class, ContactEditController.class);
		tmpEditControllers.put(UnavailableRule.class, UnavailableRuleEditController.class);
		tmpEditControllers.put(VoucherProduct.class, ProductEditController.class);
		tmpEditControllers.put(WaitingList.class, WaitingListEditController.class);
		EDIT_CONTROLLERS = Collections.unmodifiableMap(tmpEditControllers);
	}

	
	/**
	 * Creates a new record of cls with useChildContext set to true, so an edit window opened from
	 * a parent sharing editContext works in a child context.
	 */
	public static  <S extends PersistentObjectI> EditController<?> createEditController(Class<S> cls, ViewController parent, boolean isnew,
			CayenneContext editContext) {
		return createEditController(cls, parent, isnew, editContext, true);
	}
	
	/**
	 * Creates a new record of the given class and an edit controller for it.
	 * 
	 * If useChildContext is set and the passed in context is the parent's
	 * context, a child context of it is used instead.
	 */
	public static  <S extends PersistentObjectI> EditController<?> createEditController(Class<S> cls, ViewController parent, boolean isnew,
			CayenneContext editContext, boolean useChildContext) {
		// For example, a parent whose context is C passes C: the record is then created in a new
		// child of C rather than in C itself. A parent with a different context, or no parent,
		// leaves editContext as given.
		if ( useChildContext && (parent != null) && (editContext.equals(parent.getContext())) ) {
			editContext = editContext.createChildContext();
		}

		logger.debug("Creating new record for class: " + cls);
		// The record is registered in editContext, which may now be the child context, so the
		// later check in the record overload finds it already in that context and does not nest a
		// second child.
		PersistentObject record = (PersistentObject) ((org.apache.cayenne.CayenneContext) editContext).newObject(cls);
		// A new Student or Tutor is given its own new Contact in the same context, and setStudent
		// or setTutor links the two before the controller is built.
		if (Student.class == cls) {
			Contact student = ((org.apache.cayenne.CayenneContext) editContext).newObject(Contact.class);
			student.setStudent((Student) record);
		} else if (Tutor.class == cls) {
			Contact tutor = ((org.apache.cayenne.CayenneContext) editContext).newObject(Contact.class);
			tutor.setTutor((Tutor) record);
		}
		// useChildContext is passed on, but the record overload skips making another child because
		// the record's context already equals editContext.
		return ControllerFactory.createEditController(record, parent, isnew,
				editContext, useChildContext);
	}
	/**
	 * Creates an edit controller with a new CayenneContext.
	 */
	public static  <S extends PersistentObjectI> EditController<?> createEditController(Class<S> cls, ViewController parent, boolean isnew) {
		// Each call gets a fresh dedicated context from ContextManager, so edits stay apart from
		// other windows until saved.
		return ControllerFactory.createEditController(cls, parent, isnew,
				ContextManager.getNewDedicatedContext());
	}
	
	/**
	 * Edits an existing record in a new dedicated context; the record itself is passed on as
	 * given.
	 */
	public static  <T extends PersistentObjectI> EditController<?> createEditController(T record, ViewController parent, boolean isnew) {
		return ControllerFactory.createEditController(record, parent, isnew, ContextManager.getNewDedicatedContext());
	}

	public static  <T extends PersistentObjectI> EditController<?> createEditController(T record, ViewController parent,
			boolean isnew, CayenneContext context) {
		// Child contexts are off by default when editing an existing record.
		return createEditController(record, parent, isnew, context, false);
	}

	public static  <T extends PersistentObjectI> EditController<?> createEditController(T record, ViewController parent,
			boolean isnew, CayenneContext context, boolean useChildContext) {
		// By default the parent goes into the third constructor argument, not the first.
		return createEditController(record, parent, isnew, context, useChildContext, false);	
	}
		
	/**
	 * Central overload that picks the controller class and builds it. parentIsFirstArg picks which
	 * of the two ViewController constructor slots gets the parent; the other gets null. Fails with
	 * IllegalArgumentException when no controller class can be found, and with RuntimeException
	 * when the constructor cannot be found or fails.
	 */
	public static  <T extends PersistentObjectI> EditController<?> createEditController(T record, ViewController parent,
			boolean isnew, CayenneContext context, boolean useChildContext, boolean parentIsFirstArg) {

		if (context == null) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Context may not be null");
			logger.error("This edit window could not be created.", e);
		}

		// if an edit view is created out of another edit view, use a child
		// of the parent's context
		if ( useChildContext && (parent != null) && (parent.getContext().equals(context)) && ( (!record.getObjectContext().equals(context)) ) ) {
			// The child is made only when the caller shares the parent's context and the record is
			// not already in that context; a record already living there keeps it.
			context = parent.getContext().createChildContext();
		}

		// The runtime class is used for both the map lookup and the constructor's fourth parameter
		// type.
		Class<? extends PersistentObjectI> controllerRecordClass = record.getClass();
		Class<? extends EditController<?>> controllerClass = null;

		if (parent != null) {
			// A parent may return its own controller class for this record; null falls back to the
			// shared table.
			controllerClass = parent
					.overrideDefaultEditControllerClassFor(record);
		}

		if (controllerClass == null) {
			// A record class missing from the table gives null here and leads to the
			// IllegalArgumentException below.
			controllerClass = EDIT_CONTROLLERS
					.get(controllerRecordClass);
		}
		
		// tag groups get their own editors
		if (controllerRecordClass == Tag.class
				&& ((Tag) record).getNodeType() != null
				&& ((Tag) record).getNodeType().equals(Tag.NODE_TYPE_TAG)) {
			// This runs after both the parent override and the table, so a Tag of node type
			// NODE_TYPE_TAG always gets one of these two editors. Tag has no table entry, so any
			// other Tag needs a parent override to get a controller.
			if (((Tag) record).isMailingListTagGroup()) {
				controllerClass = MailingListEditController.class;
			} else {
				controllerClass = TagGroupsEditController.class;
			}
		}
		
		if (controllerClass != null) {

			try {
				// getConstructor matches parameter types exactly, so the controller needs a public
				// constructor whose fourth parameter is exactly the record's runtime class. A
				// constructor taking only a supertype gives NoSuchMethodException, which is
				// wrapped below.
				Constructor<? extends EditController<?>> controllerConstructor = controllerClass.getConstructor(ViewController.class, CayenneContext.class, ViewController.class,
						controllerRecordClass, Boolean.class);
				// Only one of firstArg and thirdArg holds the parent; the other is null.
				ViewController firstArg = parentIsFirstArg ? parent : null;
				ViewController thirdArg = parentIsFirstArg ? null : parent;
				return controllerConstructor.newInstance(firstArg, context, thirdArg, record,
						isnew);
			} catch (Exception e) {
				// Reflection errors are rethrown unchecked, keeping both class names and the
				// cause.
				throw new RuntimeException(
						"failed to initialise edit controller of type " + controllerClass
								+ " with record " + controllerRecordClass, e);
			}
		}
		// Reached only when neither the parent, the table nor the Tag rule supplied a controller
		// class; the error is logged, then thrown.
		IllegalArgumentException e = new IllegalArgumentException(
				"There is no edit controller for " + record.getClass());
		logger.error("This edit window could not be created.", e);
		throw e;

	}
}
