/*
 * Holds one access right of a role: a keycode naming the area and a bit mask of allowed actions.
 * The stored mask is adjusted by the keycode's always-allowed and never-allowed masks before any
 * canX check reads it. Static choice maps feed both the combo-box editors and the renderers for
 * the keycode and mask columns, so a table shows and edits the same labels. Saving runs cross-key
 * checks through the owning role, so the role must be set and must already hold its other keys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._ACLAccessKey;
import ish.oncourse.view.cell.TableCellEditorComboBox;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.util.Maps;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.validation.ValidationResult;

/**
 * oncourse cms
 */
public class ACLAccessKey extends _ACLAccessKey
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Pseudo-key that getValueForKey answers with the keycode's display name; validation failures
	 * name it as their property so they attach to that readable column.
	 */
	public static final String HUMAN_READABLE_NAME = "human_readable_name";
	
    public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
    
    /**
     * Labels offered for the mask column, paired by position with the integer taken when a label
     * is chosen.
     */
    private static final Map<String, Integer> MASK_VALUES = Collections.unmodifiableMap(Maps.asLinkedMap(
    		new String[] {"none", "view", "edit", "edit and print", "edit and delete", "edit, print and delete"},
    		new Integer[] {0, 1, 4, 0, 0, 0}));

    private static Map<String, String> KEYCODE_VALUES;
    static {
    	// LinkedHashMap keeps the insertion order below as the order in which choices are offered.
    	Map<String, String> mapRef = new LinkedHashMap<String, String>();

    	mapRef.put("Student", "student");
    	mapRef.put("Training Package", "training_package");
    	mapRef.put("Qualification", "qualification");
    	mapRef.put("Module", "module");
    	mapRef.put("Waiting list", "waiting_list");
    	mapRef.put("Enrolment", "enrolment");
    	mapRef.put("Site", "site");
    	mapRef.put("Room", "room");
    	mapRef.put("Course", "course");
    	mapRef.put("Class", "class");
    	mapRef.put("Discount", "discount");
    	mapRef.put("Tutor", "tutor");
    	mapRef.put("Contact", "contact");
    	mapRef.put("Invoice", "invoice");
    	mapRef.put("Payment In", "payment");
    	mapRef.put("Purchase", "purchase");
    	// Payment In and Payment Out both map to payment, so the stored value alone cannot tell
    	// which label was chosen.
    	mapRef.put("Payment Out", "payment");

    	mapRef.put("Role", "aclrole");

    	KEYCODE_VALUES = Collections.unmodifiableMap(mapRef);
    }

    @Override
	public Integer getMask()
	{
		// Forces on the always-allowed bits and then clears the never-allowed bits, so
		// never-allowed wins. For example, stored 5 with always 2 and never 4 gives (5|2)=7, then
		// 7&~4=3.
		return (getKeycode().getAlwaysAllowedMask() |
				super.getMask().intValue()) & ~getKeycode().getNeverAllowedMask();
	}

	/**
	 * Returns null for any key other than mask and keycode.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if ("mask".equals(key)) {
			return MASK_VALUES;
		}
		else if ("keycode".equals(key)) {
			return KEYCODE_VALUES;
		}
		return null;
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if ("keycode".equals(key)) {
			return new ish.oncourse.view.cell.TableCellRendererChoices("keycode", KEYCODE_VALUES);
		} 
		else if ("mask".equals(key)) {
			return new ish.oncourse.view.cell.TableCellRendererChoices("mask", MASK_VALUES);
		}
		return null;
	}

	public static TableCellEditor getDefaultEditorForKey(String key) {
		if ("keycode".equals(key)) {
			return new TableCellEditorComboBox("keycode", KEYCODE_VALUES);
		} 
		else if ("mask".equals(key)) {
			return new TableCellEditorComboBox("mask", MASK_VALUES);
		}
		// Any other key falls back to the generic editor.
		return PersistentObject.getDefaultEditorForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (HUMAN_READABLE_NAME.equals(key)) {
			return getKeycode().getDisplayName();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	// mask bits: 1 view, 2 create, 4 edit, 8 delete, 16 print
	public boolean canCreate()
	{
		// Each canX check reads the adjusted getMask(), not the stored value, so a bit in the
		// never-allowed mask reads false even when it is stored.
		return (getMask().intValue() & 2) == 2;
	}
	
	public boolean canEdit()
	{
		return (getMask().intValue() & 4) == 4;
	}

	public boolean canPrint()
	{
		return (getMask().intValue() & 16) == 16;
	}

	public boolean canView()
	{
		return (getMask().intValue() & 1) == 1;
	}

	public boolean canDelete()
	{
		return (getMask().intValue() & 8) == 8;
	}
	
	public boolean canSomething()
	{
		// True when any of the five bits is set after adjustment.
		return canCreate() || canEdit() || canPrint() || canView() || canDelete();
	}
	
	@Override
	public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
		// Skips all checks when this result has already validated this object as an ACLAccessKey,
		// so repeated passes don't add duplicate failures.
		if (validationResult instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) validationResult).isValidated(this, ACLAccessKey.class)) {
			return;
		}
		
		super.validateForSave(validationResult);
		
		// Any enrolment right needs a contact key on the same role with create and edit; both
		// are needed. Needs getRole() to be set.
		if (KeyCode.ENROLMENT.equals(getKeycode()) && canSomething())
		{
			ACLAccessKey key = getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);
		
			// A missing contact key counts as lacking both rights. Missing either create or edit
			// fails.
			if (key == null || (
					!key.canCreate() ||
					!key.canEdit()))
			{
				validationResult.addFailure(ValidationFailure.validationFailure(this, HUMAN_READABLE_NAME, "Requires student edit and create rights."));
			}
		}

		// Mirror of the rule above, checked from the contact side: it fails only if the role's
		// enrolment key grants something.
		if (KeyCode.CONTACT.equals(getKeycode()) && (!canEdit() || !canCreate()))
		{
			ACLAccessKey key = getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
			
			if (key != null && key.canSomething())
			{
				validationResult.addFailure(ValidationFailure.validationFailure(this, HUMAN_READABLE_NAME, "Required edit and create rights to access enrolments."));
			}
		}

		if (KeyCode.SPECIAL_EMAIL_MASS.equals(getKeycode()) && canView())
		{
			ACLAccessKey key = getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_EMAIL_50);
			
			// Here either create or edit on the 50 key is enough, unlike the contact rule, which
			// needs both.
			if (key == null || (
					!key.canCreate() &&
					!key.canEdit()))
			{
				validationResult.addFailure(ValidationFailure.validationFailure(this, HUMAN_READABLE_NAME, "Requires right to send email."));
			}
		}

		if (KeyCode.SPECIAL_SMS_MASS.equals(getKeycode()) && canView())
		{
			ACLAccessKey key = getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_SMS_50);
			
			if (key == null || (
					!key.canCreate() &&
					!key.canEdit()))
			{
				validationResult.addFailure(ValidationFailure.validationFailure(this, HUMAN_READABLE_NAME, "Requires right to send sms."));
			}
		}
	}
}
