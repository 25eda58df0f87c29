/*
 * Drives one quick-enter invoice line under a contact controller. The line is either an extra
 * charge or, when built with the membership product type, the sale of a membership. The
 * constructor picks the detail panel from the product type and sets the compact line view. Views
 * read and write the line through getValueForKey and setValueForKey, where a few custom keys are
 * worked out from the line. valueChanged passes price changes up to the contact controller's
 * parent, which keeps the invoice totals, and fires change events for the keys that depend on the
 * edited one. Local validation adds overlap and date-order checks for memberships.
 */
package ish.oncourse.controller.qe;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.ProductType;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEMembership;
import ish.oncourse.view.qe.QEOtherCharge;
import ish.oncourse.view.qe.QEOtherChargeLine;
import ish.util.DateFormatter;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

public class QEOtherChargeController extends TwoViewController<InvoiceLine> {

	private static final Logger logger = Logger.getLogger(QEOtherChargeController.class);
	
	/**
	 * Custom keys handled here rather than read straight off the record. The fee-applied key keeps
	 * its existing spelling, so views must use the constant and not retype the string.
	 */
	public final static String FEE_APPLIED = "fee_aplied";
	public final static String PRODUCT = "product";
	public final static String LABEL_PROP = "label";
	public final static String DURATION_LABEL_PROP = "duration_label";
	/**
	 * A null value gives the plain charge panel and MEMBERSHIP gives the membership panel. It also
	 * controls whether the label key is built here.
	 */
	private ProductType productType = null;
	
	public QEOtherChargeController(ViewController parentController, CayenneContext context,
			ViewController qeobjectController, InvoiceLine invoiceline, ProductType productType)
			throws IllegalStateException, NullPointerException {

		super(parentController, context, qeobjectController, invoiceline, false);
		
		this.productType = productType;
		
		// Product types other than null and MEMBERSHIP get no view panel from this constructor.
		if (productType == null) {
			setViewPanel(new QEOtherCharge(this), "CONTROL_PANEL_NONE");
		} else if (productType == ProductType.MEMBERSHIP) {
			setViewPanel(new QEMembership(this), "CONTROL_PANEL_NONE");
		}

		setLineView(new QEOtherChargeLine(this));
		super.init();
	}

	@Override
	protected void init() {
		// set some defaults
		try {
			// Each default sits in its own try block, so a failure is only logged and the
			// remaining defaults are still applied.
			getRecord().setTax(Tax.getDefaultTax(getContext()));
		} catch (Exception e) {
			logger.error("Unable to set tax!", e);
		}
		try {
			getRecord().setAccount(Account.getDefaultStudentEnrolmentsAccount(getContext()));
		} catch (Exception e) {
			logger.error("Unable to set student enrolments account!", e);
		}
		try {//extra charge doesn't have a discount on it 
			getRecord().setDiscountEachExTax(Money.ZERO);
		} catch (Exception e) {
			logger.error("Unable to set discount each ex tax!", e);
		}
	}

	@Override
	public void select() {

		// The detail view goes into the edit view of the contact controller's own parent, not into
		// the contact controller.
		getParentController().getParentController().getEditView().setEditView(
				getEditView());
	}

	@Override
	public String getEntityName() {
		return "";
	}

	@Override
	public Map<String, ?> getChoicesForKey(String name) {
		// The account choices are limited to income accounts. Any other key is left to the
		// superclass.
		if ("tax".equals(name)) {
			return Tax.getTaxes();
		} else if ("account".equals(name)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}

		return super.getChoicesForKey(name);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String name) {
		if ("quantity".equals(name)) {
			// Quantity shows at most two decimal places, is kept as a BigDecimal, and is typed in
			// insert mode rather than overwrite mode.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			NumberFormatter f = new NumberFormatter(nf);
			f.setOverwriteMode(false);
			f.setValueClass(BigDecimal.class);
			return f;
		}

		if (FEE_APPLIED.equals(name)) {
			return MoneyFormatter.getSharedInstance();
		}

		// Both membership date keys share the same date formatting.
		if ("productItem.start_day".equals(name) || "productItem.expiryDate".equals(name)) {
			return new DateFormatter();
		}

		return super.getFormatterForKey(name);
	}

	@Override
	public QEContactController getParentController() {
		// The parent must be a QEContactController, or this cast throws ClassCastException.
		return (QEContactController) super.getParentController();
	}

	@Override
	public String getRecordDescription() {
		return "";
	}

	public Object getValueForKey(String key) {
		// The fee applied is the line's discounted total including tax. init sets the discount to
		// zero, so by default this is simply the taxed total.
		if (FEE_APPLIED.equals(key)) {
			// the customised property.
			return getRecord().getDiscountedPriceTotalIncTax();
		} else if (PRODUCT.equals(key)) {
			// When there is no product item, control falls through to the superclass lookup for
			// the same key.
			if (getRecord() != null && getRecord().getProductItem() != null) {
				return getRecord().getProductItem().getProduct();
			}
		} else if (LABEL_PROP.equals(key)) {
			//get the Membership title
			if (productType == ProductType.MEMBERSHIP) {
				// With product name P and contact name C this returns "Membership P for C". With
				// neither, trim turns "Membership " into "Membership". Lines that are not
				// memberships fall through to the superclass.
				String membershipLabel = "";
				if (getRecord().getProductItem() != null) {
					membershipLabel = getRecord().getProductItem().getProduct().getName();
				}
				String forWhom = "";
				if (getParentController().getContact() != null &&
						getParentController().getContact().getName() != null) {
					forWhom = " for " + getParentController().getContact().getName();
				}
				return ("Membership " + membershipLabel + forWhom).trim();
			}
		} else if (DURATION_LABEL_PROP.equals(key)) {
			if (getRecord().getProductItem() instanceof Membership) {
			}
		}

		
		// Keys not handled above, and handled keys whose condition failed, are resolved by the
		// superclass.
		return super.getValueForKey(key);
	}

	public void setValueForKey(String key, Object value) {
		if (PRODUCT.equals(key)) {
			// The product key never reaches the superclass setter; the product is set on the
			// record directly.
			Product product = (Product) value;
			getRecord().setProduct(product);
			
			// if membership is selected for enrolment then
			// link the contact
			if (product != null && product.getEnumType() == ProductType.MEMBERSHIP) {
				((Membership)getRecord().getProductItem()).setContact(getParentController().getRecord());
				// After the membership is given its contact, every enrolment controller under the
				// same contact refreshes its discount combo.
				List enrolmentControllers = getParentController().getEnrolmentControllers();
				if (enrolmentControllers != null) {
					for (QEEnrolmentController controller : (List<QEEnrolmentController>) enrolmentControllers) {
						controller.updateDiscountCombo();
					}
				}
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	public void valueChanged(CustomComponentInterface component, Object currentValue) {
			super.valueChanged(component, currentValue);

			// when the discount of the invoice line changes, notify that the fee
			// applied has changed...
			if ("discountEachExTax".equals(component.getPropertyKey()) 
					|| "priceEachExTax".equals(component.getPropertyKey()) 
					|| "quantity".equals(component.getPropertyKey()) 
					|| "tax".equals(component.getPropertyKey())) {

				// the price of the invoice line changed, therefore the invoice
				// line TOTALS will change on the view.
				getParentController().getParentController().propagateInvoiceLineChange();

				// also notify that the fee applied has changed.
				fireEvent(new CustomValueChangeEvent(component, FEE_APPLIED));
			}
			
			// when the product of the invoice line changes, notify that the
			// dependent properties have changed...
			if (PRODUCT.equals(component.getPropertyKey())) {

				// the price of the invoice line changed, therefore the invoice
				// line TOTALS will change on the view.
				getParentController().getParentController().propagateInvoiceLineChange();

				// A new product can change price, tax, title and membership dates, so an event is
				// fired for each dependent key and the views re-read them.
				fireEvent(new CustomValueChangeEvent(component, "priceEachExTax"));
				fireEvent(new CustomValueChangeEvent(component, "tax"));
				fireEvent(new CustomValueChangeEvent(component, FEE_APPLIED));
				fireEvent(new CustomValueChangeEvent(component,	"price"));
				fireEvent(new CustomValueChangeEvent(component,	"title"));
				fireEvent(new CustomValueChangeEvent(component,	LABEL_PROP));
				fireEvent(new CustomValueChangeEvent(component,"productItem.expiryDate"));
				fireEvent(new CustomValueChangeEvent(component,	"productItem.start_day"));
				fireEvent(new CustomValueChangeEvent(component, DURATION_LABEL_PROP));
			} else if ("productItem.expiryDate".equals(component.getPropertyKey())) {
				// Editing either membership date fires an event for the other date field, so both
				// fields refresh together.
				fireEvent(new CustomValueChangeEvent(component, "productItem.start_day"));
			} else if ("productItem.start_day".equals(component.getPropertyKey())) {
				fireEvent(new CustomValueChangeEvent(component, "productItem.expiryDate"));
			}
	}

	public void actionPerformed(ActionEvent e) {
		// test to see if we clicked the 'add_button'
		if (e.getSource() instanceof Button) {
			// The add button removes this line from the contact controller. cancelEditRecord
			// deletes the record if it is new, then disposes, and validation is refreshed
			// afterwards. The event still goes on to the superclass.
			if (((Button) e.getSource()).getPropertyKey().equals("add_button")) {
				getParentController().removeChild(this);
				cancelEditRecord(false);
				getParentController().refreshValidation();
			}
		}
		
		super.actionPerformed(e);
	}
	
	/**
     * Run local validation
	 */
	public ValidationResult performLocalValidation() {
		// perform any transient validation in a subclass and return it
		ValidationResult vr = super.performLocalValidation();

		// if the product selected is a membership then run the local validation on
		// memberships
		if (getRecord().getProductItem() != null
				&& getRecord().getProductItem().getProduct() instanceof MembershipProduct) {
			// For each existing membership of the contact, a failure is added to both date fields
			// when all of these hold: the new product's expiry type is not lifetime, the
			// membership is a different instance, it is for the same product, and the dates
			// overlap. Two overlapping memberships therefore add two pairs of failures.
			Contact con = getParentController().getContact();
			if (con != null && con.getMemberships() != null) {
				for (Membership ms : con.getMemberships()) {

					// check if existing products are different
					// only when we have same type of products we should check the overlap
					// but for new membership we shouldn't compare the same instance
					if (((MembershipProduct) ((Membership) getRecord().getProductItem()).getProduct()).getExpiryType() != ExpiryType.LIFETIME
							&& !ms.equals(getRecord().getProductItem())
							&& ms.getProduct().equals(getRecord().getProductItem().getProduct())
							&& ms.overlapsWithOtherMembership((Membership) getRecord().getProductItem())) {

						vr.addFailure(ValidationFailure.validationFailure(getRecord(), "productItem.start_day", "The new membership dates overlap with an existing one"));
						vr.addFailure(ValidationFailure.validationFailure(getRecord(), "productItem.expiryDate", "The new membership dates overlap with an existing one"));

					}
				}
			}

			// This is checked only when both dates are set. Equal start and expiry dates pass,
			// because after() is strict. The failure is attached to this controller, not to the
			// record.
			Membership newProductItem = (Membership) getRecord().getProductItem();
			if (newProductItem.getStartDate() != null && newProductItem.getExpiryDate() != null && newProductItem.getStartDate().after(newProductItem.getExpiryDate())) {
				vr.addFailure(ValidationFailure.validationFailure(	this, "productItem.expiryDate", "The expiry date cannot be before start date"));
			}

		}

		// The result is the superclass result plus any membership failures added above.
		return vr;
	}

	/**
	 * @return (@link ProductType)
	 */
	public ProductType getProductType() {
		return productType;
	}
}
