/*
 * Saves a general ledger journal entry through its window and checks the double entry it posts.
 * The window is first saved with no amount, which must raise a sheet naming the amount and leave
 * the window open. Then 50.00 is set between the window's preset accounts and saved, and the
 * Transactions list is polled until both legs appear.
 */
package ish.oncourse.controller.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.TransactionListController;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A GL journal entry made in its window reaches the Transactions list in double entry. Runs under
 * xvfb-run.
 */
public class JournalEntryTest {

	/**
	 * Runs once before the test; every controller used below needs the client session it starts.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void anEntryWithNoAmountIsRefusedAndFiftyFromBankToDebtorsShowsAsTwoTransactions() throws Exception {
		final CreateJournalEntryController journal = FinanceJobsTest.openSingleton(ActionsHub.OPEN_GL_JOURNAL_ENTRY,
				CreateJournalEntryController.class);
		// answerSheet runs the commit, presses OK on the sheet it raises and returns the sheet's
		// text, which must name the missing amount.
		String message = FinanceJobsTest.answerSheet(() -> journal.commitChanges(true), journal.getFrame(), "OK");
		assertTrue(message, message.contains("amount"));
		assertTrue("the window stays open", ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class).contains(journal));

		// The window preselects both accounts, and reading them on the event thread fixes the
		// direction: 50.00 leaves Bank and reaches Debtors.
		Account bank = (Account) FinanceJobsTest.edt(() -> journal.getValueForKey(CreateJournalEntryController.FROM_ACCOUNT));
		Account debtors = (Account) FinanceJobsTest.edt(() -> journal.getValueForKey(CreateJournalEntryController.TO_ACCOUNT));
		assertEquals("Bank", bank.getDescription());
		assertEquals("Debtors", debtors.getDescription());
		FinanceJobsTest.set(journal, CreateJournalEntryController.AMOUNT, new Money("50.00"));
		FinanceJobsTest.pressSave(journal);
		// Saving finishes in the background, so the loop polls every 100 ms and fails once 20
		// seconds pass with the window still registered.
		long end = System.currentTimeMillis() + 20000;
		while (ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class).contains(journal)) {
			assertTrue("the window closes on saving", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}

		TransactionListController list = FinanceJobsTest.open(ActionsHub.OPEN_TRANSACTIONS_ACTION, TransactionListController.class);
		List<String> entry = new ArrayList<String>();
		end = System.currentTimeMillis() + 20000;
		// New rows can lag behind the save, so the list is refreshed and re-read every 700 ms
		// until two rows match or 20 seconds pass; on timeout the final assertion reports what was
		// found.
		while (entry.size() < 2 && System.currentTimeMillis() < end) {
			list.updateList();
			Thread.sleep(700);
			entry = FinanceJobsTest.edt(() -> {
				List<String> rows = new ArrayList<String>();
				for (Object row : list.selectedRecords()) {
					AccountTransaction t = (AccountTransaction) row;
					// Matching on the absolute amount catches both legs, +50.00 and -50.00, while
					// rows with a table name are skipped; each match becomes text such as "Bank
					// -50.00".
					if (t.getTableName() == null && new Money("50.00").equals(t.getAmount().abs())) {
						rows.add(t.getAccount().getDescription() + " " + t.getAmount());
					}
				}
				return rows;
			});
		}
		assertTrue(entry.toString(), entry.contains("Debtors 50.00") && entry.contains("Bank -50.00"));
		// The list window is disposed on the event thread so it does not stay open after the test.
		FinanceJobsTest.edt(() -> {
			list.dispose();
			return null;
		});
	}
}
