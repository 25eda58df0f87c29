/*
 * Lists AttachmentInfo records through TaggableListController. It defines the table columns, the
 * find properties including tag filters, the ATTACHMENT_INFO key code for the actions, and a quick
 * search on the name.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

/**
 * List controller for attachments (Resources > Attachments).
 */
public class AttachmentInfoListController extends TaggableListController<AttachmentInfo> {

	public AttachmentInfoListController() {
		super(AttachmentInfo.class, true, true, true);
	}

	public AttachmentInfoListController(CayenneContext context, SavedFind find) {
		super(AttachmentInfo.class, context, true, true, true, find);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		// The mime type column has an empty header.
		model.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		model.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));
		model.addColumn(new PersistentObjectTableColumn("modifiedOn", "Modified"));
		return model;
	}

	/**
	 * Being static, this lets callers get the attachment find properties without building a list
	 * controller.
	 */
	public static FindProperties findProperties() {
		FindProperties properties = new FindProperties(AttachmentInfo.class);
		properties.add("name");
		// These two labelled entries let a find include or exclude tagged attachments.
		properties.add("tag_find_prop", "Tagged with");
		properties.add("tag_find_prop_negated", "Not tagged with");
		properties.add("mimeType", "Type");
		properties.add("isWebVisible", "Web visible");
		properties.add("byteSize", "Size");
		properties.add("createdOn");
		properties.add("modifiedOn");
		return properties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Attachments";
	}

	@Override
	protected void initActions() {
		// KeyCode.ATTACHMENT_INFO decides which list actions the current user may run.
		super.initActions(KeyCode.ATTACHMENT_INFO);
	}

	@Override
	public void setQuickSearchText(String searchText) {
		// The quick search is a STRING_BEGINS match on name. Example: "rep" matches an attachment
		// named "report.pdf" but not "old report.pdf".
		setFindFilter(CommonExpressionFactory.createExpression(AttachmentInfo.class, "name", "STRING_BEGINS", searchText));
	}
}
