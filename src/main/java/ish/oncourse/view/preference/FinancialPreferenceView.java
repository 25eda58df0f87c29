/*
 * Financial preferences panel made of two tabs. General holds default account, tax and currency
 * choices plus the Quick Enrol zero-payment option. Pay periods holds the period length. Each tab
 * is built by its own private method and handed to a TabbedPanel that fills the whole view.
 * Editable components carry dotted preference-style keys such as account.default.debtors.code.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinancialPreferenceView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public FinancialPreferenceView(FinancialPreferenceController aPreferenceController) {
		super(aPreferenceController);

		TabbedPanel aTabbedPanel = new TabbedPanel();
		aTabbedPanel.addTab("General", mainTab());
		aTabbedPanel.addTab("Pay periods", payPeriodTab());

		setLayout(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill]"));
		// The tabbed panel grows in both directions with the view. w 300:: sets only a minimum, so
		// it is never laid out narrower than 300 px.
		add(aTabbedPanel, "w 300::");
	}

	/**
	 * Builds a single row: caption, input field, then the word days. The field's own label is set
	 * to null because the Period length caption to its left already names it.
	 */
	private JPanel payPeriodTab() {

		JPanel panel = new JPanel();

		Label period_length = new Label();
		period_length.setText("Period length");
		period_length.setFont(StyleManager.EntryFieldFont);

		Label lblDays = new Label();
		lblDays.setText("days");
		lblDays.setFont(StyleManager.EntryFieldFont);

		TextFieldWithLabel personalTitleField = new TextFieldWithLabel();
		personalTitleField.setPropertyKey("pay_period_type");
		personalTitleField.setLabelText(null);
		
		// Four columns: 80 px, 50 px and 50 px fixed, then a fourth that grows. The explicit wrap
		// on the days label ends the row after three components, leaving the fourth column empty
		// as filler. The second row constraint grows to absorb spare height, so the entry row
		// stays at the top of the tab.
		panel.setLayout(new MigLayout("wrap 4", "[80!][50!][50!][grow, fill]", "[][grow, fill]"));
		panel.add(period_length, "grow");
		panel.add(personalTitleField, "grow");
		panel.add(lblDays, "grow, wrap");

		return panel;
	}

	/**
	 * Single growing column, so each component takes a full-width row in the order added below.
	 * That order differs from the declaration order: Bank follows Debtors, and Default currency
	 * comes before Default tax.
	 */
	private JPanel mainTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("wrap 1","[grow, fill]"));

		JLabel lblSubHeaderAccount = new JLabel();
		ComboBox debtorsCombo = new ComboBox();
		ComboBox cbAccountTax = new ComboBox();
		ComboBox cbAccountStudantEnrolments = new ComboBox();
		JLabel lblSubHeaderOther = new JLabel();
		ComboBox cbDefaultTax = new ComboBox();
		ComboBox cbAccountsBank = new ComboBox();
		ComboBox cbDefaultCurrency = new ComboBox();
		ComboBox cbAccountWages = new ComboBox();
		ComboBox cbAccountExpenses = new ComboBox();

		lblSubHeaderAccount.setFont(StyleManager.SubHeadFont);
		lblSubHeaderAccount.setText("Default accounts");
		debtorsCombo.setLabelText("Debtors");
		debtorsCombo.setPropertyKey("account.default.debtors.code");
		cbAccountTax.setLabelText("Tax");
		cbAccountTax.setPropertyKey("account.default.tax.code");
		cbAccountStudantEnrolments.setLabelText("Student enrolments");
		cbAccountStudantEnrolments.setPropertyKey("account.default.studentEnrolments.code");
		cbAccountWages.setLabelText("Wages account");
		cbAccountWages.setPropertyKey("account.default.wages");
		cbAccountExpenses.setLabelText("Expenses account");
		cbAccountExpenses.setPropertyKey("account.default.expenses");
		
		// Second sub-heading, styled like the first, which separates the account choices from the
		// remaining settings.
		lblSubHeaderOther.setFont(StyleManager.SubHeadFont);
		lblSubHeaderOther.setText("Other");
		cbDefaultTax.setLabelText("Default tax");
		cbDefaultTax.setPropertyKey("tax.default.pk");
		cbAccountsBank.setLabelText("Bank");
		cbAccountsBank.setPropertyKey("account.default.bank.code");
		cbDefaultCurrency.setLabelText("Default currency");
		cbDefaultCurrency.setPropertyKey("default.currency");
		CheckBox set_QE_zero_checkbox = new CheckBox();
		set_QE_zero_checkbox.setPropertyKey("qe.payment.default.zero");
		set_QE_zero_checkbox.setLabelText("Quick Enrol payment defaults to $0");

		panel.add(lblSubHeaderAccount);
		panel.add(debtorsCombo);
		panel.add(cbAccountsBank);
		panel.add(cbAccountTax);
		panel.add(cbAccountStudantEnrolments);
		panel.add(cbAccountWages);
		panel.add(cbAccountExpenses);
		panel.add(lblSubHeaderOther);
		panel.add(cbDefaultCurrency);
		panel.add(cbDefaultTax);
		panel.add(set_QE_zero_checkbox);

		return panel;

	}
}
