/*
 * Builds the edit form for a discount membership: lookup fields for the membership product and the
 * discount, a pair of radios choosing whether the discount covers the member only, and a table of
 * contact relation types. All components stack in a single MigLayout column. The constructor
 * requires a DiscountMembershipEditController and passes it to ViewPanel before building
 * components.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.controller.entity.DiscountMembershipEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.RadioButton;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for <code>DiscountMembership</code> record.
 * 
 */
public class DiscountMembershipEditView extends ViewPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * 
	 * @param aController An onCourse ViewController.
	 */
	public DiscountMembershipEditView(DiscountMembershipEditController aController)
	{
		super(aController);
		
		initComponents();
	}
	
	/**
	 * Initialise components in this view.
	 */
	private void initComponents()
	{
		// Both lookup fields show the matched record's name.
		ClairvoyanceField membershipField = new ClairvoyanceField<MembershipProduct>(MembershipProduct.class);
		membershipField.setPropertyKey("membershipProduct");
		membershipField.setDisplayFieldPropertyKey("name");
		membershipField.setLabelText("Membership");
		
		ClairvoyanceField discountField = new ClairvoyanceField<Discount>(Discount.class);
		discountField.setPropertyKey("discount");
		discountField.setDisplayFieldPropertyKey("name");
		discountField.setLabelText("Discount");
		
		RadioButton forThisRelationOnly = new RadioButton();
		forThisRelationOnly.setPropertyKey("applyToMemberOnly");
		// The two radios share "applyToMemberOnly", selecting Boolean.TRUE or Boolean.FALSE.
		forThisRelationOnly.setSelectedValue(Boolean.TRUE);
		forThisRelationOnly.setLabelText("Apply discount to member only");
		
		RadioButton forMemberAndRelations = new RadioButton();
		forMemberAndRelations.setPropertyKey("applyToMemberOnly");
		forMemberAndRelations.setSelectedValue(Boolean.FALSE);
		forMemberAndRelations.setLabelText("Apply discount to member and their:");
		
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(ContactRelationType.class);
		
		// The first column is keyed "is_selected" with an empty header; the second shows
		// toContactName under "Relation".
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("is_selected","");
		columnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("toContactName", "Relation");
		columnModel.addColumn(column);
		
		SubrecordList contactRelationsList = new SubrecordList<ContactRelationType>();
		contactRelationsList.setTableModel(new PersistentObjectTableModel<ContactRelationType>(columnModel));
		contactRelationsList.setLabelText(null);
		contactRelationsList.setObjectClass(ContactRelationType.class);
		contactRelationsList.setPropertyKey("contact_relations");
		// Add, remove and load-record actions are all set to null, and the list has no label.
		contactRelationsList.setAddButtonAction(null);
		contactRelationsList.setRemoveButtonAction(null);
		contactRelationsList.setLoadRecordAction(null);
		contactRelationsList.setBorder(new EmptyBorder(0, 10, 0, 0));
		
		// Layout
		//
		setLayout(new MigLayout("wrap 1, fill, hidemode 3"));
		// Under "wrap 1, fill, hidemode 3" each component takes its own row and a hidden one takes
		// no space; the relations list needs at least 400 by 150 pixels.
		add(membershipField, "grow, w 200::");
		add(discountField, "grow, w 200::");
		add(forThisRelationOnly);
		add(forMemberAndRelations);
		add(contactRelationsList, "grow, w 400::, h 150::");
	}
}
