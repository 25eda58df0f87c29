/*
 * Builds the rows of a GST report from incoming and outgoing payments created within a date range.
 * It first gathers every invoice line reachable through those payments. Each line then yields up
 * to two rows: one tied to a payment in on its invoice and one tied to a payment out. In each row
 * the line's tax-inclusive total goes to either the GST-free or the GST-bearing column, and its
 * tax goes to the component column. Rows expose their values by key through getValueForKey and
 * come back sorted by site, payment type and account code.
 */
package ish.print;

import ish.math.Money;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.controller.PrintController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

public class TassieFinancialReportItem implements PrintableObject,
    PrintObjectProxyFactory {
  private static final Logger logger = Logger.getLogger(TassieFinancialReportItem.class);

  /**
   * These keys are read by getValueForKey. The first three also serve as property names in the
   * sort at the end of getPrintableObjects, so they must keep matching getSite, getPaymentType and
   * getAccountCode.
   */
  public static final String SITE = "site";
  public static final String PAYMENT_TYPE = "paymentType";
  public static final String ACCOUNT_CODE = "accountCode";
  public static final String GST_FREE_AMOUNT = "GST_free_amount";
  public static final String GST_AMOUNT = "GST_amount";
  public static final String GST_COMPONENT_AMOUNT = "GST_component_amount";

  private String site;
  private String paymentType;
  private String accountCode;
  private BigDecimal GSTFreeAmount;
  private BigDecimal GSTAmount;
  private BigDecimal GSTComponentAmount;

  /**
   * Both query bounds come from fromDate and toDate, and the objects argument is never read. Rows
   * are derived from invoice lines, not from payments, so one payment line can lead to several
   * rows.
   */
  public List<? extends PrintableObject> getPrintableObjects(
      List<? extends PrintableObject> objects, Object fromDate, Object toDate,
      PrintController controller) {
    // fromDate must be non-null, since its class is read here before any query runs.
    logger.warn("from "+fromDate.getClass()+" to "+toDate);
    // Both bounds are inclusive, and the one expression is shared by both queries because payments
    // in and payments out each have a createdOn property.
    Expression qExp = ExpressionFactory.greaterOrEqualExp("createdOn", fromDate).andExp(
        ExpressionFactory.lessOrEqualExp("createdOn", toDate));
    
    SelectQuery paymentsInQuery = new SelectQuery(PaymentIn.class, qExp);
    // The prefetches load accounts, payment lines, invoices and invoice lines together with the
    // payments, so the loops below can walk these relations directly.
    paymentsInQuery.addPrefetch("accountIn");
    paymentsInQuery.addPrefetch("paymentInLines");
    paymentsInQuery.addPrefetch("paymentInLines.invoice");
    paymentsInQuery.addPrefetch("paymentInLines.invoice.invoiceLines");
    
    SelectQuery paymentsOutQuery = new SelectQuery(PaymentOut.class, qExp);
    paymentsOutQuery.addPrefetch("accountOut");
    paymentsOutQuery.addPrefetch("paymentOutLines");
    paymentsOutQuery.addPrefetch("paymentOutLines.invoice");
    paymentsOutQuery.addPrefetch("paymentOutLines.invoice.invoiceLines");
    
    List paymentsIn = controller.getContext().performQuery( paymentsInQuery );
    List paymentsOut = controller.getContext().performQuery( paymentsOutQuery );
    
    logger.warn("starting with "+paymentsIn.size()+" "+paymentsOut.size()+" records...");
    
    // Lines are collected from every payment line that reaches their invoice. An invoice paid by
    // several payments contributes its lines only once.
    Set allInvoiceLines = new LinkedHashSet();
    
    for (Iterator iter = paymentsIn.iterator(); iter.hasNext();) {
      PaymentIn payment = (PaymentIn) iter.next();
      for (PaymentInLine paymentInLine : payment.getPaymentInLines()) {
        // A LinkedHashSet keeps first-seen order. Lines reached through payments in therefore come
        // before lines first reached through payments out.
        allInvoiceLines.addAll(paymentInLine.getInvoice().getInvoiceLines());
      }
    }
    for (Iterator iter = paymentsOut.iterator(); iter.hasNext();) {
        PaymentOut payment = (PaymentOut) iter.next();
        for (PaymentOutLine paymentOutLine : payment.getPaymentOutLines()) {
          allInvoiceLines.addAll(paymentOutLine.getInvoice().getInvoiceLines());
        }
      }
      
      List items = new ArrayList();
      for (Iterator iter = allInvoiceLines.iterator(); iter.hasNext();) {
        InvoiceLine invoiceLine = (InvoiceLine) iter.next();
        
        // get payments for invoice line
        PaymentIn payment = null;
        PaymentOut paymentOut = null;
        
        // The payment is chosen from the invoice's own payment lines, not from the payment that
        // led to this line. Example: payments of 0, 0 and 30 on an invoice pick the second zero
        // payment, because only index 1 is tried as the fallback.
        if (invoiceLine.getInvoice().getPaymentInLines().size() > 0) {
          // a zero-amount first payment is skipped in favour of the next one when there is more than one
          payment = invoiceLine.getInvoice().getPaymentInLines().get(0).getPaymentIn();
          if (payment.getAmount().compareTo(Money.ZERO) == 0 && invoiceLine.getInvoice().getPaymentInLines().size() > 1) {
            payment = invoiceLine.getInvoice().getPaymentInLines().get(1).getPaymentIn();
          }
        }
        // Only the first payment out on the invoice is taken, and no zero check is applied.
        if (invoiceLine.getInvoice().getPaymentOutLines().size() > 0) {
            paymentOut = invoiceLine.getInvoice().getPaymentOutLines().get(0).getPaymentOut();
          }
        
        // An invoice with no payment lines of either kind yields no row. One with both kinds
        // yields two rows for the same invoice line.
        if (payment != null) {
          String site = "";
          BigDecimal GSTFreeAmount = Money.ZERO.toBigDecimal(); 
          BigDecimal GSTAmount = Money.ZERO.toBigDecimal();
          BigDecimal GSTComponentAmount = Money.ZERO.toBigDecimal();
          
          // Credit card payments are grouped under one fixed site label, whatever their
          // administration centre.
          if (PaymentType.CREDIT_CARD.equals(payment.getType())) {
            site = "Credit card";
          } else if (payment.getAdministrationCentre() != null) {
            site = payment.getAdministrationCentre().getName();
          } else {
            site = "Not specified";
          }
          
          
          // Example: a line of 110 including 10 tax gives GST amount 110, GST-free 0 and component
          // 10. A line of 50 with no tax gives GST-free 50, GST amount 0 and component 0.
          if (invoiceLine.getTotalTax().equals(Money.ZERO)) {
            GSTFreeAmount = invoiceLine.getPriceTotalIncTax().toBigDecimal();
          } else {
            GSTAmount = invoiceLine.getPriceTotalIncTax().toBigDecimal();
          }
          GSTComponentAmount = invoiceLine.getTotalTax().toBigDecimal();
          
          // The constructor takes the GST amount before the GST-free amount. The incoming row
          // takes its account code from the invoice line's account.
          items.add(new TassieFinancialReportItem(site, payment.getType(), invoiceLine.getAccount().getAccountCode(), 
              GSTAmount, GSTFreeAmount, GSTComponentAmount));
        }
        
        if (paymentOut != null) {
          String site = "";
          BigDecimal GSTFreeAmount = Money.ZERO.toBigDecimal(); 
          BigDecimal GSTAmount = Money.ZERO.toBigDecimal();
          BigDecimal GSTComponentAmount = Money.ZERO.toBigDecimal();
          
          if (PaymentType.CREDIT_CARD.equals(paymentOut.getType())) {
            site = "Credit card refunds";
          } else if (paymentOut.getAdministrationCentre() != null) {
            site = paymentOut.getAdministrationCentre().getName();
          } else {
            site = "Not specified";
          }
          
          
          if (invoiceLine.getTotalTax().equals(Money.ZERO)) {
            GSTFreeAmount = invoiceLine.getPriceTotalIncTax().toBigDecimal();
          } else {
            GSTAmount = invoiceLine.getPriceTotalIncTax().toBigDecimal();
          }
          GSTComponentAmount = invoiceLine.getTotalTax().toBigDecimal();
          
          // The outgoing row takes its account code from the payment's accountOut, not from the
          // invoice line's account.
          items.add(new TassieFinancialReportItem(site, paymentOut.getType(), paymentOut.getAccountOut().getAccountCode(), 
              GSTAmount, GSTFreeAmount, GSTComponentAmount));
        }
      }

      List orderings = new ArrayList();
      orderings.add(new Ordering(SITE, SortOrder.ASCENDING));
      orderings.add(new Ordering(PAYMENT_TYPE, SortOrder.ASCENDING));
      orderings.add(new Ordering(ACCOUNT_CODE, SortOrder.ASCENDING));

      // orderList sorts items in place. Rows are ordered by site first, then payment type, then
      // account code.
      Ordering.orderList(items, orderings);
    return items;
  }

  /**
   * paymentType must be non-null. Credit card rows get an empty payment type because their site
   * label already names the card. Other types become their display name followed by " payments".
   */
  public TassieFinancialReportItem(String site, PaymentType paymentType, String accountCode,
      BigDecimal GSTAmount, BigDecimal GSTFreeAmount, BigDecimal GSTComponentAmount) {
    this.site = site;
    if (PaymentType.CREDIT_CARD.equals(paymentType)) {
      this.paymentType = "";
    } else {
      this.paymentType = paymentType.getDisplayName() + " payments";
    }
    this.accountCode = accountCode;
    this.GSTAmount = GSTAmount;
    this.GSTFreeAmount = GSTFreeAmount;
    this.GSTComponentAmount = GSTComponentAmount;
  }

  /**
   * An unknown key returns null.
   */
  public Object getValueForKey(String key) {
    if (SITE.equals(key)) {
      return site;
    } else if (PAYMENT_TYPE.equals(key)) {
      return paymentType;
    } else if (ACCOUNT_CODE.equals(key)) {
      return accountCode;
    } else if (GST_AMOUNT.equals(key)) {
      return GSTAmount;
    } else if (GST_COMPONENT_AMOUNT.equals(key)) {
      return GSTComponentAmount;
    } else if (GST_FREE_AMOUNT.equals(key)) {
      return GSTFreeAmount;
    } else {
      return null;
    }
  }

  public String getShortRecordDescription() {
    return null;
  }

  public String getAccountCode() {
    return accountCode;
  }

  public void setAccountCode(String accountCode) {
    this.accountCode = accountCode;
  }

  public BigDecimal getGSTAmount() {
    return GSTAmount;
  }

  public void setGSTAmount(BigDecimal amount) {
    GSTAmount = amount;
  }

  public BigDecimal getGSTComponentAmount() {
    return GSTComponentAmount;
  }

  public void setGSTComponentAmount(BigDecimal componentAmount) {
    GSTComponentAmount = componentAmount;
  }

  public BigDecimal getGSTFreeAmount() {
    return GSTFreeAmount;
  }

  public void setGSTFreeAmount(BigDecimal freeAmount) {
    GSTFreeAmount = freeAmount;
  }

  public String getPaymentType() {
    return paymentType;
  }

  /**
   * Unlike the constructor, this setter stores the text as given, without adding the " payments"
   * suffix.
   */
  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public String getSite() {
    return site;
  }

  public void setSite(String site) {
    this.site = site;
  }
}
