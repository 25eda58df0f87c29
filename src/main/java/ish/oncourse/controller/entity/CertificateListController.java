/*
 * Lists certificates with two filter nodes, "Not printed" and "Revoked", a find and a quick
 * search, and a cog-menu action that revokes the highlighted certificates. The static method
 * prepareCertificatesToPrint checks a batch of printable records and stamps the unprinted ones as
 * printed. Revoking goes through the RevokeController sheet: it asks for a non-blank reason,
 * closes itself, then calls revokeHighlightedCertificates. That method marks the certificates in a
 * new dedicated context, commits them together and reloads the list.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.oncourse.view.entity.CertificateRevokingDialog;
import ish.persistence.CommonExpressionFactory;
import ish.print.PrintableObject;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * List controller for certificates. Printing stamps the certificates as printed; the cog menu
 * revokes the highlighted certificates.
 */
public class CertificateListController extends ListController<Certificate> {

	private static final Logger logger = Logger.getLogger(CertificateListController.class);

	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

	public CertificateListController() {
		super(Certificate.class, true, true, true);
	}

	public CertificateListController(SavedFind find) {
		super(Certificate.class, find);
	}

	public CertificateListController(CayenneContext context, SavedFind find) {
		super(Certificate.class, context, true, true, true, find);
	}

	/**
	 * Checks that the certificates can be printed and stamps those never printed with today's
	 * date.
	 * 
	 * @return a description of the problem, or null when all can be printed
	 */
	public static String prepareCertificatesToPrint(List<? extends PrintableObject> records) {
		// Every certificate is checked before any is stamped, so one revoked or empty certificate
		// stops the whole batch with nothing stamped. Records that are not Certificates are
		// skipped, neither checked nor stamped.
		List<Certificate> certificates = new ArrayList<Certificate>();
		for (PrintableObject record : records) {
			if (!(record instanceof Certificate)) {
				continue;
			}
			Certificate certificate = (Certificate) record;
			String name = certificate.getStudentFirstName() + " " + certificate.getStudentLastName();
			if (certificate.getRevokedOn() != null) {
				return "The certificate for " + name + " has been revoked and cannot be printed.";
			}
			if (certificate.getCertificateOutcomes().size() == 0) {
				return "The certificate for " + name + " has no modules and cannot be printed.";
			}
			certificates.add(certificate);
		}

		// One timestamp is shared by the whole batch.
		Date now = new Date();
		for (Certificate certificate : certificates) {
			// Certificates printed before keep their first printed date.
			if (certificate.getPrintedOn() == null) {
				certificate.setPrintedOn(now);
				ObjectContext context = certificate.getObjectContext();
				// Each certificate commits in its own object context. Example: if the second of
				// three fails, the first stays stamped, the second is rolled back and the third is
				// never reached.
				try {
					context.commitChanges();
				} catch (RuntimeException e) {
					logger.error("Could not stamp the certificate as printed", e);
					context.rollbackChanges();
					return "The certificates could not be marked as printed.";
				}
			}
		}
		return null;
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
		// The count is taken when the menu is built and is fixed for the item's label.
		final int recordsCount = highlightedRecordsCount();

		JMenuItem item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				// The sheet reads the highlighted count itself.
				new RevokeController(thisController());
			}
		}, KeyCode.CERTIFICATE);
		// Example labels: 1 gives "Revoke 1 certificate..." and 3 gives "Revoke 3
		// certificates...". With 0 highlighted the item is disabled.
		item.setEnabled(recordsCount > 0);
		item.setText("Revoke " + recordsCount + " certificate" + (recordsCount != 1 ? "s" : "") + "...");
		menuItems.add(item);

		// Each item's action takes its name from the item's text, and this controller also listens
		// to the item.
		for (JMenuItem actionItem : menuItems) {
			((PermissibleAction) actionItem.getAction()).setName(actionItem.getText());
			actionItem.addActionListener(this);
		}
		return menuItems;
	}

	/**
	 * Sets the revoked date on the highlighted certificates and adds the note to their private
	 * notes.
	 */
	void revokeHighlightedCertificates(String note) {
		// A fresh dedicated context keeps this commit apart from any unsaved changes in the list's
		// context.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Date now = new Date();
		for (Certificate source : highlightedRecords()) {
			// Each highlighted record is fetched into the dedicated context by its ObjectId before
			// it is changed.
			Certificate certificate = (Certificate) context.localObject(source.getObjectId(), null);
			// Certificates revoked before keep their first revoked date and get no extra note.
			if (certificate.getRevokedOn() != null) {
				continue;
			}
			certificate.setRevokedOn(now);
			// A blank note is skipped. Otherwise it is appended on a new line, so existing notes
			// "A" and note "B" become "A\nB".
			if (note != null && note.length() > 0) {
				certificate.setPrivateNotes(certificate.getPrivateNotes() == null ? note : certificate.getPrivateNotes() + "\n" + note);
			}
		}
		// A single commit saves either all of the revocations or none of them.
		try {
			context.commitChanges();
		} catch (RuntimeException e) {
			logger.error("Revoking certificates failed", e);
			context.rollbackChanges();
			// On failure the list is not reloaded, and the dialog shows the exception's message.
			getFrame().createModalDialog("The certificates could not be revoked.<br>" + e.getMessage());
			return;
		}
		updateList();
	}

	@Override
	protected String[] getPrefetches() {
		// The qualification is prefetched because two columns show its fields.
		return new String[] { "qualification" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("certificateNumber", "Number"));
		model.addColumn(new PersistentObjectTableColumn("studentFirstName", "First name"));
		model.addColumn(new PersistentObjectTableColumn("studentLastName", "Last name"));
		model.addColumn(new PersistentObjectTableColumn("qualification.nationalCode", "National code"));
		model.addColumn(new PersistentObjectTableColumn("qualification.title", "Qualification"));
		model.addColumn(new PersistentObjectTableColumn("printedOn", "Printed"));
		model.addColumn(new PersistentObjectTableColumn("revokedOn", "Revoked"));
		return model;
	}

	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {
		// The filter nodes are built once, on first request, and cached as an unmodifiable list.
		if (customSearchNodeKeys == null) {
			List<ListViewTreeNode.ListFilterDisplayNode> keys = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Not printed";
				}

				public boolean getIsInitiallySelected() {
					return false;
				}

				public Expression getListQualifier() {
					// "Not printed" excludes revoked certificates, because both dates must be
					// null.
					return ExpressionFactory.matchExp("printedOn", null).andExp(ExpressionFactory.matchExp("revokedOn", null));
				}
			});
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Revoked";
				}

				public boolean getIsInitiallySelected() {
					return false;
				}

				public Expression getListQualifier() {
					// "Revoked" matches any certificate whose revokedOn is set.
					return ExpressionFactory.noMatchExp("revokedOn", null);
				}
			});
			customSearchNodeKeys = Collections.unmodifiableList(keys);
		}
		return customSearchNodeKeys;
	}

	public static FindProperties findProperties() {
		FindProperties findProperties = new FindProperties(Certificate.class);
		findProperties.add("certificateNumber");
		findProperties.add("studentFirstName", "First name");
		findProperties.add("studentLastName", "Last name");
		findProperties.add("qualification.nationalCode", "National code");
		findProperties.add("qualification.title", "Qualification");
		findProperties.add("isQualification", "Full qualification");
		findProperties.add("createdOn");
		findProperties.add("printedOn");
		findProperties.add("revokedOn");
		return findProperties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		// The entity name is resolved from the object class through Cayenne's entity resolver, so
		// reports are offered only for that entity.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(new String[] { entityName });
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CERTIFICATE);
	}

	@Override
	public void setQuickSearchText(String searchText) {
		// Quick search matches the student's last name.
		setFindFilter(CommonExpressionFactory.createExpression(Certificate.class, "studentLastName", "STRING_BEGINS", searchText));
	}

	/**
	 * Sheet asking for the revoking note of the highlighted certificates.
	 */
	static class RevokeController extends ViewController {
		/**
		 * These are the keys the sheet reads and writes through getValueForKey and setValueForKey.
		 */
		static final String DESCRIPTION_LABEL = "descriptionLabel";
		static final String REVOKING_NOTE = "revokingNote";

		RevokeController(ViewController owner) {
			super(null, owner, true, owner.getContext());
			// The owner must be a CertificateListController; its highlighted count builds the
			// message.
			int count = ((CertificateListController) owner).highlightedRecordsCount();
			// Example: a count of 2 gives "You are about to revoke 2 certificates. Please give the
			// reason:".
			setValueForKey(DESCRIPTION_LABEL, "You are about to revoke " + count + " certificate" + (count != 1 ? "s" : "")
					+ ". Please give the reason:");
			// init runs after the label value is set, so the view has the text when it is built.
			init();
		}

		@Override
		protected void init() {
			setViewPanel(new CertificateRevokingDialog(this), "CONTROL_PANEL_EDIT");
			super.init();
			// The previous and next controls get an access-rights change, and the save button is
			// relabelled "Revoke".
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
			fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Revoke"));
		}

		@Override
		protected ValidationResult performLocalValidation() {
			ValidationResult result = super.performLocalValidation();
			String note = (String) getValueForKey(REVOKING_NOTE);
			// A note of only spaces counts as missing.
			if (note == null || note.trim().length() == 0) {
				result.addFailure(ValidationFailure.validationFailure(this, REVOKING_NOTE, "Please give the reason for revoking"));
			}
			return result;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof CustomComponent
					&& "CONTROL_PANEL_SAVE_PROPERTY".equals(((CustomComponent) e.getSource()).getPropertyKey())) {
				// The sheet is disposed first, then the owner revokes using the note read from
				// this controller.
				dispose();
				((CertificateListController) getOwnerController()).revokeHighlightedCertificates((String) getValueForKey(REVOKING_NOTE));
			} else {
				// All other actions, such as cancel, go to the usual handling.
				super.actionPerformed(e);
			}
		}

		@Override
		public void setFrameTitle(ViewController caller) {
		}

		@Override
		public String getPreferenceIdentifier() {
			// This key stores the sheet's preferences.
			return "revokeCertificates";
		}
	}
}
