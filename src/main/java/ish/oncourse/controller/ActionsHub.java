/*
 * Builds the application's menu, toolbar and import actions once, as static constants, so every
 * reference to a constant shares one instance. Most constants pair a menu label with a controller
 * class and a KeyCode. Four anonymous subclasses override actionPerformed to call a method on
 * controllerManager(), and run it only while isEnabled() holds. Two of them also override
 * isEnabled to add a check on the current user, so their guard covers both conditions.
 */
package ish.oncourse.controller;

import ish.oncourse.AngelApp;
import ish.oncourse.actions.AdminOpenViewAction;
import ish.oncourse.actions.OpenEditViewAction;
import ish.oncourse.actions.OpenSingletonAction;
import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.actions.ToolbarAction;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.entity.AccountListController;
import ish.oncourse.controller.entity.AttachmentInfoListController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.ConcessionTypeListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.CourseListController;
import ish.oncourse.controller.entity.CustomFieldTypeListController;
import ish.oncourse.controller.entity.DefinedTutorRoleListController;
import ish.oncourse.controller.entity.DiscountListController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.MailingListListController;
import ish.oncourse.controller.entity.MembershipListController;
import ish.oncourse.controller.entity.ModuleListController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.controller.entity.PaymentOutListController;
import ish.oncourse.controller.entity.PayslipListController;
import ish.oncourse.controller.entity.ProductListController;
import ish.oncourse.controller.entity.QualificationListController;
import ish.oncourse.controller.entity.RoomListController;
import ish.oncourse.controller.entity.SessionListController;
import ish.oncourse.controller.entity.SiteListController;
import ish.oncourse.controller.entity.StudentListController;
import ish.oncourse.controller.entity.TagGroupListController;
import ish.oncourse.controller.entity.TaxListController;
import ish.oncourse.controller.entity.TraineeshipClassListController;
import ish.oncourse.controller.entity.TraineeshipListController;
import ish.oncourse.controller.entity.TrainingPackageListController;
import ish.oncourse.controller.entity.TutorListController;
import ish.oncourse.controller.entity.UserListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.controller.financial.BankedViewController;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.oncourse.controller.preference.ACLRoleListController;
import ish.oncourse.controller.preference.ContactRelationTypeListController;
import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.oncourse.util.export.AvetmissController;
import ish.oncourse.wizard.WizardController;

import java.awt.event.ActionEvent;

/**
 * A single repository for actions, centered here to make them easier to locate
 * and manage.
 */
public final class ActionsHub {

	// NTIS (NCVER tables)
	public static final OpenViewAction OPEN_TRAINING_PACKAGES_ACTION = new OpenViewAction("Training packages",
			TrainingPackageListController.class, KeyCode.NTIS_DATA);
	/**
	 * Shares KeyCode.NTIS_DATA with the training packages and modules actions, so all three views
	 * are gated by the same key.
	 */
	public static final OpenViewAction OPEN_QUALIFICATIONS_ACTION = new OpenViewAction("Qualifications",
			QualificationListController.class, KeyCode.NTIS_DATA);
	public static final OpenViewAction OPEN_MODULES_ACTION = new OpenViewAction("Modules", ModuleListController.class,
			KeyCode.NTIS_DATA);
	/**
	 * Sits in the NTIS group but is keyed by KeyCode.CERTIFICATE, not KeyCode.NTIS_DATA.
	 */
	public static final OpenViewAction OPEN_CERTIFICATES_ACTION = new OpenViewAction("Certificates",
			CertificateListController.class, KeyCode.CERTIFICATE);

	// CUSTOMERS -> General
	public static final OpenViewAction OPEN_MAILING_LISTS_ACTION = new OpenViewAction("Mailing lists",
			MailingListListController.class, KeyCode.MAILING_LIST);
	/**
	 * Waiting lists carry their own KeyCode.WAITING_LIST, separate from the mailing list key
	 * above.
	 */
	public static final OpenViewAction OPEN_WAITING_LISTS_ACTION = new OpenViewAction("Waiting lists",
			WaitingListListController.class, KeyCode.WAITING_LIST);

	// CUSTOMERS -> Courses (students)
	public static final OpenViewAction OPEN_STUDENTS_ACTION = new OpenViewAction("Students",
			StudentListController.class, KeyCode.CONTACT);
	/**
	 * Keyed by KeyCode.ENROLMENT, the same key that OPEN_QUICK_ENROL checks again in its isEnabled
	 * override.
	 */
	public static final OpenViewAction OPEN_ENROLMENTS_ACTION = new OpenViewAction("Enrolments",
			EnrolmentListController.class, KeyCode.ENROLMENT);

	// COURSE MANAGEMENT -> Hierarchy Components
	public static final OpenViewAction OPEN_SITES_ACTION = new OpenViewAction("Sites", SiteListController.class,
			KeyCode.SITE);
	/**
	 * Rooms get their own KeyCode.ROOM rather than reusing the site key.
	 */
	public static final OpenViewAction OPEN_ROOMS_ACTION = new OpenViewAction("Rooms", RoomListController.class,
			KeyCode.ROOM);

	// COURSE MANAGEMENT -> Hierarchy
	public static final OpenViewAction OPEN_COURSES_ACTION = new OpenViewAction("Courses", CourseListController.class,
			KeyCode.COURSE);
	/**
	 * Keyed by KeyCode.CLASS, which OPEN_TRAINEESHIPS_ACTION also uses with a different
	 * controller.
	 */
	public static final OpenViewAction OPEN_COURSE_CLASSES_ACTION = new OpenViewAction("Classes",
			ClassListController.class, KeyCode.CLASS);
	/**
	 * The menu label reads "Schedule" while the controller lists sessions and the key is
	 * KeyCode.SESSION.
	 */
	public static final OpenViewAction OPEN_SESSIONS_ACTION = new OpenViewAction("Schedule", SessionListController.class,
			KeyCode.SESSION);
  /**
   * Reuses KeyCode.COURSE from OPEN_COURSES_ACTION but opens TraineeshipListController, so
   * changing the course key changes both menu entries.
   */
  public static final OpenViewAction OPEN_TRAINEESHIP_COURSES_ACTION = new OpenViewAction("Traineeship courses",
      TraineeshipListController.class, KeyCode.COURSE);
  /**
   * Uses KeyCode.CLASS like the classes action but opens TraineeshipClassListController.
   */
  public static final OpenViewAction OPEN_TRAINEESHIPS_ACTION = new OpenViewAction("Traineeships",
      TraineeshipClassListController.class, KeyCode.CLASS);
  
	// COURSE MANAGEMENT -> General
	public static final OpenViewAction OPEN_DISCOUNTS_ACTION = new OpenViewAction("Discounts",
			DiscountListController.class, KeyCode.DISCOUNT);
	/**
	 * Keyed by KeyCode.CONTACT, the same key as the students and all-contacts actions, so all
	 * three are gated together.
	 */
	public static final OpenViewAction OPEN_TUTORS_ACTION = new OpenViewAction("Tutors", TutorListController.class,
			KeyCode.CONTACT);

	// ACCOUNTS -> Contacts
	public static final OpenViewAction OPEN_CONTACTS_ACTION = new OpenViewAction("All contacts",
			ContactListController.class, KeyCode.CONTACT);

	// ACCOUNTS -> Sales
	public static final OpenViewAction OPEN_INVOICES_ACTION = new OpenViewAction("Invoices",
			InvoiceListController.class, KeyCode.INVOICE);
	public static final OpenViewAction OPEN_PAYMENTS_IN_ACTION = new OpenViewAction("Payments In",
			PaymentInListController.class, KeyCode.PAYMENT_IN);

	// ACCOUNTS -> Purchases
	public static final OpenViewAction OPEN_PURCHASES_ACTION = null;
	/**
	 * Opens PaymentOutListController under KeyCode.PAYMENT_OUT.
	 */
	public static final OpenViewAction OPEN_PAYMENTS_OUT_ACTION = new OpenViewAction("Payments Out",
			PaymentOutListController.class, KeyCode.PAYMENT_OUT);

	// ACCOUNTS -> Memberships
	public static final OpenViewAction OPEN_PRODUCTS_ACTION = new OpenViewAction("Memberships",
			ProductListController.class, KeyCode.PRODUCT);
	/**
	 * Labelled "Purchased memberships" and backed by MembershipListController, yet gated by
	 * KeyCode.PRODUCT, like the two product actions around it.
	 */
	public static final OpenViewAction OPEN_MEMBERSHIPS_ACTION = new OpenViewAction("Purchased memberships",
			MembershipListController.class, KeyCode.PRODUCT);
	/**
	 * Same label, controller and key as OPEN_PRODUCTS_ACTION, but a separate object, so an ==
	 * comparison between the two constants is false.
	 */
	public static final OpenViewAction OPEN_MEMBERSHIP_PRODUCTS_ACTION = new OpenViewAction("Memberships",
			ProductListController.class, KeyCode.PRODUCT);

	// ACCOUNTS -> Tutor Pay
	public static final OpenViewAction OPEN_PAYSLIPS_ACTION = new OpenViewAction("Tutor pay",
			PayslipListController.class, KeyCode.PAYSLIP);

	// TOOLS -> General
	public static final OpenViewAction OPEN_ACL_ROLES_ACTION = new AdminOpenViewAction("Access",
			ACLRoleListController.class);
	/**
	 * Gated by KeyCode.SYSTEMUSER, whereas the access-roles action above it is an
	 * AdminOpenViewAction built without any key.
	 */
	public static final OpenViewAction OPEN_USERS_ACTION = new OpenViewAction("Users", UserListController.class,
			KeyCode.SYSTEMUSER);
	/**
	 * Tutor roles reuse KeyCode.PAYSLIP, so they follow the same key as the tutor pay view.
	 */
	public static final OpenViewAction OPEN_TUTOR_ROLE_WAGES_ACTION = new OpenViewAction("Tutor roles",
			DefinedTutorRoleListController.class, KeyCode.PAYSLIP);
	public static final OpenViewAction OPEN_TAGS_ACTION = new OpenViewAction("Tags", TagGroupListController.class,
			KeyCode.TAG);
	/**
	 * Custom fields are gated by KeyCode.GENERAL_PREFERENCES, not by a key of their own.
	 */
	public static final OpenViewAction OPEN_CUSTOM_FIELDS_ACTION = new OpenViewAction("Custom fields",
			CustomFieldTypeListController.class, KeyCode.GENERAL_PREFERENCES);

	// TOOLS -> Finance
	public static final OpenViewAction OPEN_CONCESSION_TYPES_ACTION = new OpenViewAction("Concession types",
			ConcessionTypeListController.class, KeyCode.CONCESSION_TYPE);
	/**
	 * Also gated by KeyCode.GENERAL_PREFERENCES, although it is listed under the finance tools.
	 */
	public static final OpenViewAction OPEN_CONTACT_RELATION_TYPES_ACTION = new OpenViewAction(
			"Contact relation types", ContactRelationTypeListController.class, KeyCode.GENERAL_PREFERENCES);
	/**
	 * Opens AccountListController under KeyCode.ACCOUNT.
	 */
	public static final OpenViewAction OPEN_ACCOUNTS_ACTION = new OpenViewAction("Accounts",
			AccountListController.class, KeyCode.ACCOUNT);
	/**
	 * Taxes use KeyCode.FINANCIAL_PREFERENCES, the same key as OPEN_FINANCIAL_PREFERENCES_ACTION.
	 */
	public static final OpenViewAction OPEN_TAXES_ACTION = new OpenViewAction("Taxes", TaxListController.class,
			KeyCode.FINANCIAL_PREFERENCES);

	// TOOLS -> Transactions
	public static final OpenViewAction OPEN_TRANSACTIONS_ACTION = new OpenViewAction("Transactions",
			TransactionListController.class, KeyCode.TRANSACTION);

	// TOOLS -> Attachments
	public static final OpenViewAction OPEN_ATTACHMENTS_ACTION = new OpenViewAction("Attachments",
			AttachmentInfoListController.class, KeyCode.ATTACHMENT_INFO);

	// toolbar actions
	public static final ToolbarAction TOOLBAR_COURSE = new ToolbarAction("courses", null);
	/**
	 * Each toolbar action gets a lower-case name and null as its second argument.
	 */
	public static final ToolbarAction TOOLBAR_CUSTOMER = new ToolbarAction("customer", null);
	public static final ToolbarAction TOOLBAR_ACCOUNT = new ToolbarAction("account", null);
	public static final ToolbarAction TOOLBAR_MARKETING = new ToolbarAction("marketing", null);

	// TOOLS -> export menu
	public static final OpenViewAction EXPORT_AVETMISS_ACTION = new OpenViewAction("Export AVETMISS...",
			AvetmissController.class, KeyCode.SPECIAL_AVETMISS_EXPORT);

	// TOOLS - > import menu
	public static final OpenEditViewAction IMPORT_XML_ACTION = new OpenEditViewAction("Import XML...",
			KeyCode.SPECIAL_IMPORT) {

		// Fixes the serial version id of this anonymous subclass, so its serialized form does not
		// depend on the id Java would otherwise compute.
		private static final long serialVersionUID = 1L;

		// Runs the XML import on controllerManager() and passes it nothing from the event.
		public void actionPerformed(ActionEvent ae) {
			// actionPerformed can still be called directly while the action is disabled, so this
			// check keeps the import from running in that state.
			if (isEnabled())
				controllerManager().importXML();
		}
	};

	/**
	 * Label and KeyCode.SPECIAL_IMPORT match IMPORT_XML_ACTION, so both imports are gated by the
	 * same key.
	 */
	public static final OpenEditViewAction IMPORT_AVETMISS_ACTION = new OpenEditViewAction(
			"Import students from AVETMISS 80/85...", KeyCode.SPECIAL_IMPORT) {

		// Serial version id for this anonymous subclass, fixed for the same reason as in
		// IMPORT_XML_ACTION.
		private static final long serialVersionUID = 1L;

		// Passes the toolbar controller's frame to importAvetmiss, and reaches that frame through
		// AngelApp.application().controllerManager() rather than the inherited
		// controllerManager().
		public void actionPerformed(ActionEvent ae) {
			// Skips the import whenever isEnabled() is false, even if the event arrives anyway.
			if (isEnabled())
				controllerManager().importAvetmiss(AngelApp.application().controllerManager().getToolbarController().getFrame());
		}
	};

	// TOOLS -> Banking menu
	public static final OpenSingletonAction OPEN_BANKING_ACTION = new OpenSingletonAction("Deposit banking",
			BankedViewController.class, KeyCode.BANKING);

	// TOOLS -> Reconciliation menu
	public static final OpenSingletonAction OPEN_RECONCILE_ACTION = new OpenSingletonAction("Reconcile statement",
			ReconcileViewController.class, KeyCode.RECONCILIATION);

	// FILE -> New/Edit Preferences...
	public static final OpenSingletonAction OPEN_WIZARD_ACTION = new OpenSingletonAction("Setup wizard",
			WizardController.class, null);
	/**
	 * Opens the preference view as a singleton action under KeyCode.GENERAL_PREFERENCES.
	 */
	public static final OpenSingletonAction OPEN_GENERAL_PREFERENCES_ACTION = new OpenSingletonAction("General...",
			PreferenceViewController.class, KeyCode.GENERAL_PREFERENCES);
	/**
	 * Singleton action for FinancialPreferenceController under KeyCode.FINANCIAL_PREFERENCES.
	 */
	public static final OpenSingletonAction OPEN_FINANCIAL_PREFERENCES_ACTION = new OpenSingletonAction("Financial",
			FinancialPreferenceController.class, KeyCode.FINANCIAL_PREFERENCES);

	/**
	 * Opens the quick enrolment controller, and enablement is tightened by the override below.
	 */
	public static final OpenEditViewAction OPEN_QUICK_ENROLL = new OpenEditViewAction("Quick Enrol",
			KeyCode.ENROLMENT) {

		// Serial version id for this anonymous subclass.
		private static final long serialVersionUID = 1L;

		// Narrows the inherited enabled state, so anything that reads isEnabled sees the combined
		// result.
		@Override
		public boolean isEnabled() {
			// Short-circuits: when super.isEnabled() is false, getCurrentUser().can is never
			// called. When super is true but can(KeyCode.ENROLMENT, 2) returns false, the result
			// is false and actionPerformed does nothing.
			return super.isEnabled() && getCurrentUser().can(KeyCode.ENROLMENT, 2);
		}

		// Creates the quick enrolment controller through controllerManager().
		public void actionPerformed(ActionEvent ae) {
			if (isEnabled())
				controllerManager().createQuickEnrolController();
		}
	};

	/**
	 * Opens a new GL journal entry, gated by KeyCode.TRANSACTION, the same key as the transactions
	 * list.
	 */
	public static final OpenEditViewAction OPEN_GL_JOURNAL_ENTRY = new OpenEditViewAction("Create GL journal entry",
			KeyCode.TRANSACTION) {

		// Serial version id for this anonymous subclass.
		private static final long serialVersionUID = 1L;

		// Mirrors the quick-enrol override, but checks KeyCode.TRANSACTION.
		@Override
		public boolean isEnabled() {
			// Enabled only when the inherited state is true and can(KeyCode.TRANSACTION, 2) is
			// true; if either is false the action reports disabled.
			return super.isEnabled() && getCurrentUser().can(KeyCode.TRANSACTION, 2);
		}

		// Starts a new journal entry through controllerManager().createNewGLJournalEntry().
		public void actionPerformed(ActionEvent ae) {
			// The guard reuses the overridden isEnabled, so a direct call without the user check
			// passing does nothing.
			if (isEnabled())
				controllerManager().createNewGLJournalEntry();
		}
	};
  
}
