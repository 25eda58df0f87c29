/*
 * A Cayenne entity for an incoming payment: it fills in defaults when created, checks its fields
 * and its payer before save, refuses deletion, and splits its amount across a payer's invoices as
 * PaymentInLine records. The static maps and the key-based lookups (choices, renderers,
 * formatters, orderings, data types, values) give a table view lists, labels, formatting and
 * sorting by property key. The allocation methods work on lines created in the payment's own
 * object context and record each new line in a caller's list. The same methods, through
 * invoiceDeallocate, take the unsaved lines back out.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue._PaymentIn;
import ish.oncourse.controller.LoginController;
import ish.oncourse.view.PaymentTransactionFormatter;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.oncourse.view.cell.TableCellRendererDate;
import ish.util.ExternalValidation;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class PaymentIn extends _PaymentIn implements PaymentInterface {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(PaymentIn.class);
	
	public static final String AMOUNT_NEGATED_PROPERTY = "amount_negated";
	
	/**
	 * Maps are keyed by display name and built as LinkedHashMaps, so choice lists keep the order
	 * in which they are filled; the choosable map leaves out INTERNAL, while the viewable map adds
	 * it so existing internal payments still render and pass the type check.
	 */
	private static final Map<String, PaymentType> PaymentInTypesChoosable;
	private static final Map<String, PaymentType> PaymentInTypesViewable;
	private static final Map<String, PaymentStatus> PaymentInStatuses;
	
	/**
	 * The generated property keys plus the pseudo key "cc_trans", which getValueForKey,
	 * getOrderingsForKey and getDataTypeForKey resolve to the client reference built from
	 * willowId.
	 */
	public static final Set<String> allPropertyKeys;	
	
	public static final String PAYMENTIN_TYPE_AS_STRING = "typeAsString";
	
	static {
		// Copying into a LinkedHashSet keeps the generated key order and puts "cc_trans" last
		// before the set is made read-only.
		Set<String> keys = new LinkedHashSet<String>(_PropertyKeys);
		keys.add("cc_trans");
		allPropertyKeys = Collections.unmodifiableSet(keys);
		
		Map<String, PaymentType> typesMapChoosable = new LinkedHashMap<String, PaymentType>();
		typesMapChoosable.put(PaymentType.CASH.getDisplayName(), PaymentType.CASH);
		typesMapChoosable.put(PaymentType.CHEQUE.getDisplayName(), PaymentType.CHEQUE);
		typesMapChoosable.put(PaymentType.CREDIT_CARD.getDisplayName(), PaymentType.CREDIT_CARD);
		typesMapChoosable.put(PaymentType.EFT.getDisplayName(), PaymentType.EFT);
		PaymentInTypesChoosable = Collections.unmodifiableMap(typesMapChoosable);

		Map<String, PaymentType> typesMapViewable = new LinkedHashMap<String, PaymentType>();
		typesMapViewable.put(PaymentType.CASH.getDisplayName(), PaymentType.CASH);
		typesMapViewable.put(PaymentType.CHEQUE.getDisplayName(), PaymentType.CHEQUE);
		typesMapViewable.put(PaymentType.CREDIT_CARD.getDisplayName(), PaymentType.CREDIT_CARD);
		typesMapViewable.put(PaymentType.EFT.getDisplayName(), PaymentType.EFT);
		typesMapViewable.put(PaymentType.INTERNAL.getDisplayName(), PaymentType.INTERNAL);
		PaymentInTypesViewable = Collections.unmodifiableMap(typesMapViewable);
		
		Map<String, PaymentStatus> paymentInStatuses = new LinkedHashMap<String, PaymentStatus>();
		paymentInStatuses.put(PaymentStatus.NEW.getDisplayName(), PaymentStatus.NEW);
		paymentInStatuses.put(PaymentStatus.QUEUED.getDisplayName(), PaymentStatus.QUEUED);
		paymentInStatuses.put(PaymentStatus.SUCCESS.getDisplayName(), PaymentStatus.SUCCESS);
		paymentInStatuses.put(PaymentStatus.FAILED.getDisplayName(), PaymentStatus.FAILED);
		paymentInStatuses.put(PaymentStatus.FAILED_CARD_DECLINED.getDisplayName(), PaymentStatus.FAILED_CARD_DECLINED);
		paymentInStatuses.put(PaymentStatus.FAILED_NO_PLACES.getDisplayName(), PaymentStatus.FAILED_NO_PLACES);
		PaymentInStatuses = Collections.unmodifiableMap(paymentInStatuses);
	}
	
	/**
	 * The status key gets a plain formatter and the willowId key a PaymentTransactionFormatter;
	 * any other key gets null.
	 */
	public static DefaultFormatter getDefaultFormatterForKey(String key) {
		if(STATUS_PROPERTY.equals(key)) {
			return new DefaultFormatter();
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			return new PaymentTransactionFormatter();
		} else {
			return null;
		}
	}
	
	/**
	 * returns a map of payment in types.
	 */
	public static final Map<String, PaymentType> getPaymentInTypes() {
		return PaymentInTypesChoosable;
	}
	
	/**
	 * returns a map of payment in statuses.
	 */
	public static final Map<String, PaymentStatus> getPaymentInStatuses() {
		return PaymentInStatuses;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Each default is applied only when the field is still null, so values set before this
		// hook runs are kept.
		if (getAmount() == null){
			setAmount(Money.ZERO);
		}
		if (getPrivateNotes() == null){
			setPrivateNotes("");
		}
		if(getReconciled() == null){
			setReconciled(NOT_RECONCILED);
		}
		if(getSource() == null){
			setSource("O");
		}
		// A missing default bank account is only logged, so creation goes on with no account;
		// validateForSave then reports the empty account.
		try {
			setAccountIn(Account.getDefaultBankAccount((CayenneContext)getObjectContext()));
		} catch (Exception e) {
			logger.error("no default bank account defined", e);
		}
		// Both values come from the logged-in user, and the overridden setters below move them
		// into this payment's object context first.
		setAdministrationCentre(LoginController.getCurrentUser().getDefaultAdministrationCentre());
		setCreatedBy((SystemUser) getObjectContext().localObject(LoginController.getCurrentUser().getObjectId(), null));
	}

	@Override
	public void onEntityModification() {
		super.onEntityModification();

	}

	@Override
	public void validateForSave(ValidationResult result) {
		// skip already validated object
        if(result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, PaymentIn.class)) 
            return;
		
		// This runs only when an ish ValidationResult has not already seen this object, so a
		// payment reached twice in one save is checked once.
		super.validateForSave(result);
		
		// validate accountIn
		if (getAccountIn()==null) {
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_IN_PROPERTY, "The account must be set."));
		}
		
		// validate amount
		if (getAmount()==null) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The payment amount cannot be empty."));
		} else if (getAmount().compareTo(Money.ZERO) < 0) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The payment-in must have non negative amount."));
		}
		
		// validate reconciled
		if (getReconciled()==null) {
			result.addFailure(ValidationFailure.validationFailure(this, RECONCILED_PROPERTY, "The reconciled must be set."));
		}

		// Type is checked only for non-zero amounts, and INTERNAL counts as valid here even though
		// it is not offered as a choice.
		if (!Money.ZERO.equals(getAmount())) {
			// validate type
			if (getType()==null) {
				result.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "The payment type must be set."));
			} else if (!PaymentInTypesViewable.containsValue(getType())) {
				result.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "The payment type is invalid."));		
			}
		}
		
		// validate payer
		int errorsNumber = result.getFailures().size();
		// The payer is validated into the same result, and the failure count is taken first. If
		// the payer adds any failure, a PAYER failure is added on this payment too.
		if(getPayer() != null) {
			getPayer().validateForSave(result);
		}
		
		// also reported when the payer validation added failures
		if (getPayer()==null || errorsNumber != result.getFailures().size()) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYER_PROPERTY, "The payer has to be entered."));
		}

		// Card fields are checked only for new credit card payments when both the card processing
		// licence and the card service preference are on; otherwise card fields go unchecked.
		if (PaymentType.CREDIT_CARD.equals( getType())
				&& isNewRecord() && PreferenceController.getController().getLicenseCCProcessing()
				&& PreferenceController.getController().getServicesCCEnabled())
		{
			if (getCreditCardType() == null) {
				result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_TYPE_PROPERTY, "The credit card type must be chosen."));
			}
			
	
			// validate creditCardName
			if (getCreditCardName() == null || getCreditCardName().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NAME_PROPERTY, "The name on credit card cannot be blank."));
			}
			
			// validate creditCardExpiry
			if (getCreditCardExpiry() == null || getCreditCardExpiry().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "The expiry date cannot be blank."));
			} else {
				String expiry = getCreditCardExpiry();
				// Only mm/yy or mm/yyyy pass, so the later parseInt calls always get digits.
				if (expiry.matches("\\d\\d/\\d\\d") || expiry.matches("\\d\\d/\\d\\d\\d\\d")) {
					// test the date for expiry
					String month = expiry.substring(0, expiry.indexOf("/"));
					String year = expiry.substring(expiry.indexOf("/") + 1);
					
					// A two-digit year is taken as 20yy, for example "07/26" gives month 7 and
					// year 2026.
					if (year.length()==2) year = "20" + year;
					if (Integer.parseInt(month) > 12) {
						result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "Invalid expiry month."));
					}
					
					// A card counts as valid through its whole expiry month. If today is March
					// 2026, "03/26" passes, "02/26" fails on the month and "12/25" fails on the
					// year.
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(new Date());
					int currentyear = cal.get(Calendar.YEAR);
					int currentmonth = cal.get(Calendar.MONTH) + 1;
					if (currentyear > Integer.parseInt(year)) {
						result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "Credit card expired."));
					} else if (currentyear == Integer.parseInt(year) && currentmonth > Integer.parseInt(month)) {
						result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "Credit card expired."));
					}
				} else {
					result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "Invalid expiry date format (try mm/yy or mm/yyyy)."));
				}
			}
			
			// validate creditCardNumber
			if (getCreditCardNumber() == null || getCreditCardNumber().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NUMBER_PROPERTY, "The credit card number cannot be blank."));
			} else if (getPersistenceState() == PersistenceState.NEW) { // Test only if it is a new object
				try {
					if (!ExternalValidation.validateCreditCardNumber(getCreditCardNumber(), getCreditCardType())) {
						result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NUMBER_PROPERTY, "Invalid credit card number."));
					}
				} catch (NumberFormatException e) {
					result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NUMBER_PROPERTY, "Invalid credit card number."));					
				}
			}
			
			// validate creditCardCVV
			if (result instanceof ish.validation.ValidationResult) {
				if (getCreditCardCVV() == null || getCreditCardCVV().equals("")) {
					result.addFailure(ValidationWarning.validationWarning(this, CREDIT_CARD_CVV_PROPERTY, 
							"The CVV number can be usually found on the reverse of credit cards. Sometimes payments will not be processed by the bank without this number."));
				}
			}
		} else if (PaymentType.CHEQUE.equals( getType())) {
			// validate chequeBank
			if (getChequeBank() == null || getChequeBank().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BANK_PROPERTY, "The cheque bank cannot be blank."));
			}
			
			// validate chequeBranch
			if (getChequeBranch() == null || getChequeBranch().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BRANCH_PROPERTY, "The cheque branch cannot be blank."));
			}
			
			// validate chequeDrawer
			if (getChequeDrawer() == null || getChequeDrawer().equals("")) {
				result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_DRAWER_PROPERTY, "The cheque drawer cannot be blank."));
			}
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		
		// This failure is added every time, so a delete never passes validation; the logged
		// Exception records the stack of the caller who tried.
		result.addFailure(ValidationFailure.validationFailure(this, CREATED_ON_PROPERTY, "Real deletion is not allowed."));
		logger.error("Attempt to delete un-deletable record.", new Exception());	
	}

	@Override
	public String getCreditCardName() {
		String name = super.getCreditCardName();
		return name == null ? "" : name;
	}

	public String getCreditCardClientReference() {
		// A willowId of 123 gives "W123" when source is "W" and "123" for any other source; with
		// no willowId the result is empty.
		if (getWillowId() == null) return "";
		
		if ("W".equals(getSource())) {
			return "W" + getWillowId();			
		} else {
			return getWillowId().toString();		
		}
	}

	public static Map<String, ?> getChoicesForKey(String key) 
	{
		if(TYPE_PROPERTY.equals(key))
		{	
			// Editors are offered the choosable types only, so INTERNAL cannot be picked, although
			// getDefaultRendererForKey can still display it.
			return getPaymentInTypes();
		}
		else if (STATUS_PROPERTY.equals(key))
		{
			return PaymentInStatuses;
		}
		else if (ACCOUNT_IN_PROPERTY.equals(key)) 
		{
			return Account.getAccountsForType(AccountType.ASSET);
		}
		else if (SOURCE_PROPERTY.equals(key)) {
			return SOURCES;
		}
		return null;
	}

	@Override
	public void setAmount(Money amount) {
		// Null becomes Money.ZERO, so getAmount stays non-null after any set, and the zero checks
		// in validateForSave apply.
		super.setAmount(amount == null ? Money.ZERO : amount);
	}

	@Override
	public Object getValueForKey(String key) {
		// "contact", "paymentType", "cc_trans", typeAsString and amount_negated are computed here
		// and never reach the generated lookup; for example an amount of 50 gives -50 for
		// amount_negated.
		if("contact".equals(key)){
			return getPayer();
		} else if("paymentType".equals(key)){
			return getTypeOfPayment();
		} else if("cc_trans".equals(key)){
			return getCreditCardClientReference();
		}
		else if (PAYMENTIN_TYPE_AS_STRING.equals(key)) 
		{
			return getChoiceForValue(getType(), getPaymentInTypes());		
		}
		else if (AMOUNT_NEGATED_PROPERTY.equals(key)) {
			return getAmount().negate();
		}

			else return super.getValueForKey(key);
	}

	public String getTypeOfPayment() {	
		return "paymentIn";
	}

	public boolean isSuccess() {
		return PaymentStatus.SUCCESS.equals(getStatus());
	}
	
	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending) {
		
		if ("payer.contactName".equals(key)) {
			List<Ordering> orderings = new ArrayList<Ordering>();
			// Sorting by payer name sorts by last name, then first name, both case-insensitive and
			// in the same direction.
			orderings.add(new Ordering("payer.lastName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			orderings.add(new Ordering("payer.firstName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			return orderings;
		} else if ("cc_trans".equals(key)) {
			// by 'trans no' is same as by willowId 
			return Collections.singletonList(new Ordering(WILLOW_ID_PROPERTY, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
		} else
			return null;
	}

	@Override
	public void setAccountIn(Account accountIn) {
		// A null account fails here with a NullPointerException before the asset check; non-asset
		// accounts are refused with an exception and nothing is set.
		if(!accountIn.isAsset()){
			throw new IllegalStateException("Only Asset account can be linked to payment in");
		}
		super.setAccountIn(accountIn);
	}

	/**
	 * Removes the new (not yet saved) paymentInLines of the invoice from the invoice,
	 * the payment, the object context and the given list, and resets the invoice's
	 * to-be-paid amount and selection.
	 * 
	 * @param invoice invoice to deallocate
	 * @param paymentIn paymentIn the lines belong to
	 * @param linesToDel list the removed lines are taken out of
	 * @return amount of the last removed paymentInLine
	 */
	public static Money invoiceDeallocate(
			Invoice invoice,
			PaymentIn paymentIn,
			List<PaymentInLine> linesToDel) {
		// Stays zero when no new line is found; otherwise it holds the amount of the last line
		// removed, not a total.
		Money deallocatedSum = Money.ZERO;
		if(invoice != null && invoice.getPaymentOutLines() != null){
			// Iterates over a copy because removeFromPaymentInLines changes the invoice's own list
			// during the loop.
			for(PaymentInLine pLine : new ArrayList<PaymentInLine>(invoice.getPaymentInLines())){
				// Only unsaved lines are undone; lines already stored stay attached to the
				// invoice.
				if(pLine.getPersistenceState() == PersistenceState.NEW){
					invoice.removeFromPaymentInLines(pLine);
					paymentIn.removeFromPaymentInLines(pLine);
					// amount changed, we should notify view
					invoice.setValueForKey("invoice_to_be_paid_property", 
							Money.ZERO);
					deallocatedSum = pLine.getAmount();
					paymentIn.getObjectContext().deleteObject(pLine);
					linesToDel.remove(pLine);
					invoice.setValueForKey("is_selected", false);
				}
			}
		}
		
		return deallocatedSum;
	}

	/**
	 * 
	 * @param inv invoice to allocate to
	 * @param availablePayment amount available for allocation
	 * @param p paymentIn
	 * @param payments list the new paymentInLine is added to
	 * @return Invoice allocation amount.
	 */
	public static Money invoiceAllocate(Invoice inv,
			Money availablePayment, PaymentIn p, List<PaymentInLine> payments) {
		return invoiceAllocate(inv, availablePayment, p, payments, false);
	}
	
	/**
	 * 
	 * @param invoice invoice to allocate to
	 * @param totalAmount amount available for allocation
	 * @param paymentIn paymentIn
	 * @param linesToDelete list the new paymentInLine is added to
	 * @param fullAmount allocate the whole available amount regardless of the amount owing
	 * @return Invoice allocation amount.
	 */
	public static Money invoiceAllocate(Invoice invoice,
			Money totalAmount, PaymentIn paymentIn,
			List<PaymentInLine> linesToDelete, boolean fullAmount) {
		
		// The line is made in the payment's context and added to the caller's list first, so the
		// caller can later remove it with invoiceDeallocate.
		PaymentInLine line = paymentIn.getObjectContext().newObject(PaymentInLine.class);
		linesToDelete.add(line);

		line.setInvoice(invoice);

		line.setPaymentIn(paymentIn);
		line.setAccountOut(invoice.getDebtorsAccount());

		Money allocatedAmount = Money.ZERO;
		if (fullAmount) {
			allocatedAmount = totalAmount;
		} else if(invoice.getAmountOwing()!=null){
			// For a credit invoice the amount nearer zero is taken: owing -50 and total -30 give
			// -30, while owing -20 and total -30 give -20.
			if (invoice.getAmountOwing().compareTo(Money.ZERO) < 0) {
				// negative amount owning
				if (invoice.getAmountOwing().compareTo(totalAmount) < 0) {
					allocatedAmount = totalAmount;
				} else {
					allocatedAmount = invoice.getAmountOwing();
				}
				
			} else {
				// positive amount owing
				if (invoice.getAmountOwing().compareTo(totalAmount) < 0) {
					// For a positive owing the smaller amount is taken: owing 20 and total 30 give
					// 20, while owing 50 and total 30 give 30. If owing is null and fullAmount is
					// false, the line gets zero.
					allocatedAmount = invoice.getAmountOwing();
				} else {
					allocatedAmount = totalAmount;
				}
			}
		}

		line.setAmount(allocatedAmount);
		// These keys let the invoice row show the allocated amount, and the row is marked selected
		// only when something other than zero was allocated.
		invoice.setValueForKey("invoice_to_be_paid_property", allocatedAmount);

		invoice.setValueForKey("is_selected",
				!allocatedAmount.equals(Money.ZERO));
		return allocatedAmount;
	}

	/**
	 * This method allocate payment Amount for payer's owing invoices. This
	 * method uses passed allocation which can involve several invoices
	 * (through invoiceLines).
	 * 
	 * @param availablePaymentAmount
	 * @param assessments
	 * @param paymentIn
	 * @param paymentInLines
	 * @return unallocated sum
	 */
	public static Money allocateMoneyToInvoices(Money availablePaymentAmount, List<Invoice> assessments,
			PaymentIn paymentIn, List<PaymentInLine> paymentInLines) {
		return allocateMoneyToInvoices(availablePaymentAmount, assessments, paymentIn, paymentInLines, false);
	}

	/**
	 * This method allocate payment Amount for payer's owing invoices. This
	 * method uses passed allocation which can involve several invoices
	 * (through invoiceLines).
	 * 
	 *
	 * @param availablePaymentAmount
	 * @param assessments
	 * @param paymentIn
	 * @param paymentInLines
	 * @param useFullAmount allocate the remaining payment to the last invoice using its full amount 
	 * instead of its amount due.
	 * @return unallocated sum
	 */
	public static Money allocateMoneyToInvoices(Money availablePaymentAmount, List<Invoice> assessments,
			PaymentIn paymentIn, List<PaymentInLine> paymentInLines, boolean useFullAmount) {
		// first need to allocate negative value because they decrease the
		// "availablePaymentAmount"
		Money enrolmentsAmount = Invoice.sumInvoices(paymentIn.getPayer().getOwingInvoices());

		// Credits on the list are applied first, and only while the payment is below the sum of
		// the payer's owing invoices. This lets a credit raise the amount available to the
		// positive invoices that follow.
		if (assessments.size() > 0) {
			// try to resolve negative payment amount
			for (Invoice invoice : assessments) {
				// The shortfall is worked out again for each credit. With 100 available and 150
				// owing, a -20 credit gets -20 and available rises to 120, so the next credit sees
				// a shortfall of -30.
				Money availableSum = availablePaymentAmount.subtract(enrolmentsAmount);
				if (invoice.getAmountOwing().compareTo(Money.ZERO) < 0
						&& availableSum.compareTo(Money.ZERO) < 0) {
					availablePaymentAmount = availablePaymentAmount
							.subtract(invoiceAllocate(invoice, availableSum, paymentIn, paymentInLines));
				}
			}
			// then try to repay owing to positive payment amount
			for (Iterator<Invoice> iterator = assessments.iterator(); iterator.hasNext();) {
				Invoice invoice = iterator.next();
				if (invoice.getAmountOwing().compareTo(Money.ZERO) > 0) {
					// Each positive invoice takes what it can from the remaining amount. The
					// full-amount option is passed only for the last invoice in the list, so the
					// whole remainder goes there if that invoice has an amount owing.
					availablePaymentAmount = availablePaymentAmount.subtract(invoiceAllocate(invoice,
							availablePaymentAmount, paymentIn, paymentInLines, useFullAmount && !iterator.hasNext()));
				}
			}

		}

		return availablePaymentAmount;
	}

	/**
	 * @see ish.oncourse.cayenne.PaymentInterface#setAccount(ish.oncourse.cayenne.Account)
	 */
	@Override
	public void setAccount(Account account) {
		// Goes straight to the generated setter, so the asset check in setAccountIn does not run
		// on this path.
		super.setAccountIn(account);
	}

	public static TableCellRenderer getDefaultRendererForKey(String propertyName) {
		if(TYPE_PROPERTY.equals(propertyName)){
			// Renders with the viewable types so stored INTERNAL payments still show their display
			// name.
			return new TableCellRendererChoices(PaymentInTypesViewable);
		}else if(STATUS_PROPERTY.equals(propertyName)){
			return new TableCellRendererChoices(PaymentInStatuses);
		}else if(DATE_BANKED_PROPERTY.equals(propertyName)){
			return new TableCellRendererDate(null, "");
		}
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if ("cc_trans".equals(key)) {
			return String.class;
		}
		return _PaymentIn.getDataTypeForKey(key);
	}

	@Override
	public void setCreditCardCVV(String creditCardCVV) {
		// The card setters all follow this rule: card data may be set only on a new record, and
		// any later change throws.
		if (isNewRecord()) {
			super.setCreditCardCVV(creditCardCVV);
		} else {
			throw new RuntimeException("cannot edit CVV field in existing payment");
		}
	}

	@Override
	public void setCreditCardExpiry(String creditCardExpiry) {
		if (isNewRecord()) {
			super.setCreditCardExpiry(creditCardExpiry);
		} else {
			throw new RuntimeException("cannot edit credit card expiry field in existing payment");
		}
	}

	@Override
	public void setCreditCardName(String creditCardName) {
		if (isNewRecord()) {
			super.setCreditCardName(creditCardName);
		} else {
			throw new RuntimeException("cannot edit credit card name field in existing payment");
		}
	}

	@Override
	public void setCreditCardNumber(String creditCardNumber) {
		if (isNewRecord()) {
			super.setCreditCardNumber(creditCardNumber);
		} else {
			throw new RuntimeException("cannot edit credit card number field in existing payment");
		}
	}

	@Override
	public void setCreditCardType(CreditCardType creditCardType) {
		if (isNewRecord()) {
			super.setCreditCardType(creditCardType);
		} else {
			throw new RuntimeException("cannot edit credit card type field in existing payment");
		}
	}

	@Override
	public void setCreatedBy(SystemUser createdBy) {
		// A SystemUser from another context is moved into this one before it is linked; a null
		// user throws here.
		if(createdBy.getObjectContext() != getObjectContext())
		{
			// if context of payment is different from record, we should change this
			createdBy = getContext().localObject(createdBy);
		}
		super.setCreatedBy(createdBy);
	}

	@Override
	public void setAdministrationCentre(Site site) {
		
		// Same context rule as setCreatedBy, except that null is let through and clears the site.
		if(site != null && site.getObjectContext() != getObjectContext())
		{
			// if context of payment is different from record, we should change this
			site = getContext().localObject(site);
		}
		super.setAdministrationCentre(site);
	}
}
