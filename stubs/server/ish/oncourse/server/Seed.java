// Stands in for the program's server, which can't be had: the data a fresh database starts with.
package ish.oncourse.server;

import ish.math.Country;
import ish.messaging.MessageTranslator;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TaggableClasses;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.access.DataContext;
import org.apache.log4j.Logger;

/**
 * Seeds a new database with what the client needs to open its windows: the admin user (login and
 * password from angel.admin.login and angel.admin.password), the default accounts and tax, the
 * global preferences that point at them, the currency and the reports. Licence preferences are left
 * unset.
 */
public class Seed {

	private static final Logger logger = Logger.getLogger(Seed.class);

	private final DataContext context;

	public Seed(DataContext context) {
		this.context = context;
	}

	public void run() throws IOException {
		DataObject user = (DataObject) context.newObject("SystemUser");
		user.writeProperty("login", System.getProperty("angel.admin.login", "admin"));
		user.writeProperty("password", SystemUser.hashPassword(System.getProperty("angel.admin.password", "password")));
		user.writeProperty("firstName", "Administrator");
		user.writeProperty("lastName", "Administrator");
		user.writeProperty("isActive", Boolean.TRUE);
		user.writeProperty("isAdmin", Boolean.TRUE);
		DataObject centre = (DataObject) context.newObject("Site");
		centre.writeProperty("name", "Main office");
		centre.writeProperty("isAdministrationCentre", Boolean.TRUE);
		centre.writeProperty("isShownOnWeb", Boolean.FALSE);
		user.setToOneTarget("defaultAdministrationCentre", centre, true);

		account("account.default.bank.code", "11100", "Bank", AccountType.ASSET);
		account("account.default.debtors.code", "11200", "Debtors", AccountType.ASSET);
		DataObject taxAccount = account("account.default.tax.code", "21100", "GST payable", AccountType.LIABILITY);
		account("account.default.studentEnrolments.code", "41100", "Student enrolments", AccountType.INCOME);
		account("account.default.wages", "51100", "Wages", AccountType.EXPENSE);
		account("account.default.expenses", "51200", "Expenses", AccountType.EXPENSE);

		DataObject tax = (DataObject) context.newObject("Tax");
		tax.writeProperty("taxCode", "GST");
		tax.writeProperty("description", "Goods and services tax");
		tax.writeProperty("rate", new BigDecimal("0.1000"));
		tax.writeProperty("isDefault", Boolean.TRUE);
		tax.writeProperty("isGSTTaxType", Boolean.TRUE);
		tax.setToOneTarget("payableToAccount", taxAccount, true);
		tax.setToOneTarget("receivableFromAccount", taxAccount, true);
		context.commitChanges();

		preference("default.currency", Country.AUSTRALIA.name());
		preference("tax.default.pk", String.valueOf(DataObjectUtils.longPKForObject(tax)));
		context.commitChanges();
		ReportSeeder.seed(context);
		ReferenceDataSeeder.seed(context);
		messageTemplates();

		DataObject mailingLists = (DataObject) context.newObject("Tag");
		mailingLists.writeProperty("name", "Mailing lists");
		mailingLists.writeProperty("nodeType", Tag.NODE_TYPE_TAG);
		mailingLists.writeProperty("specialType", Tag.NODE_MAILING_LISTS_TAGGROUP);
		mailingLists.writeProperty("isVocabulary", Boolean.FALSE);
		mailingLists.writeProperty("isWebVisible", Boolean.FALSE);
		// contacts join a mailing list as a tag of this group
		DataObject mailingListContacts = (DataObject) context.newObject("TagRequirement");
		mailingListContacts.writeProperty("entityIdentifier", TaggableClasses.CONTACT);
		mailingListContacts.writeProperty("isRequired", Boolean.FALSE);
		mailingListContacts.writeProperty("manyTermsAllowed", Boolean.TRUE);
		mailingListContacts.setToOneTarget("tag", mailingLists, true);
		DataObject logo = (DataObject) context.newObject("Image");
		logo.writeProperty("keyCode", "logo");
		context.commitChanges();
		logger.info("seeded the database");
	}

	/**
	 * The email templates the program sends by name, with the subject and text it uses without them.
	 */
	private void messageTemplates() {
		for (String name : new String[] { MessageTranslator.INVOICE_TEMPLATE, MessageTranslator.ENROLMENT_CONFIRMATION_TEMPLATE }) {
			DataObject template = (DataObject) context.newObject("MessageTemplate");
			template.writeProperty("name", name);
			template.writeProperty("subject", MessageTranslator.defaultSubject(name));
			template.writeProperty("message", MessageTranslator.defaultMessage(name));
		}
	}

	private DataObject account(String preference, String code, String description, AccountType type) {
		DataObject account = (DataObject) context.newObject("Account");
		account.writeProperty("accountCode", code);
		account.writeProperty("description", description);
		account.writeProperty("type", type);
		account.writeProperty("isEnabled", Boolean.TRUE);
		preference(preference, code);
		return account;
	}

	private void preference(String name, String value) {
		DataObject preference = (DataObject) context.newObject("Preference");
		preference.writeProperty("name", name);
		preference.writeProperty("valueString", value);
		preference.writeProperty("isGlobal", Boolean.TRUE);
	}
}
