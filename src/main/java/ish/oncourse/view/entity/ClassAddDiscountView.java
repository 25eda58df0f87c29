/*
 * Runs the Add Discount sheet for either a class editor or a membership product editor. A discount
 * is picked by promotional code or by name through two lookups, and both report to valueChanged.
 * That method stores the choice, notifies the other lookup, checks the choice against the
 * discounts the record already holds, sets both fields' validation, and enables OK only for a
 * non-null discount not yet held. OK attaches the discount in a way that depends on the controller
 * type, then closes the sheet, revalidates and fires change events. prepare must be called after
 * construction, since the constructor does not register this panel as the lookups' listener.
 */
package ish.oncourse.view.entity;

import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ProductEditController;
import ish.validation.ValidationFailure;
import ish.view.components.CustomComponentInterface;
import ish.view.components.Label;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * View class for the 'Add Discount' sheet.
 *
 */
public class ClassAddDiscountView extends JPanel implements CustomComponentListener {
 
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ModuleDialog.class);
	/**
	 * The one key for the selected discount: both lookups use it as property key, getValueForKey
	 * answers it, and the validation failures and change events carry it.
	 */
	private static final String DISCOUNT = "discount";
	/**
	 * Raw type. valueChanged and the OK handler branch on whether it is a ClassEditController or a
	 * ProductEditController.
	 */
	private EditController controller;
	/**
	 * The discount last chosen in either lookup. It is null until a choice is made, and null again
	 * after a lookup is cleared.
	 */
	private Discount discount;
	public ClassAddDiscountView(EditController controller) {
		this.controller = controller;
		discount = null;
		
		logger.debug("init");
		initComponents();
	}
	/**
	 * Shared failures. The first two prompt for a choice while nothing is selected; the third
	 * marks a discount the record already has.
	 */
	private static final ValidationFailure CODE_VALIDATION = new ValidationFailure(ClassAddDiscountView.class, DISCOUNT, "Please enter the code");
	private static final ValidationFailure NAME_VALIDATION = new ValidationFailure(ClassAddDiscountView.class, DISCOUNT, "Please enter the name");
	private static final ValidationFailure MODULE_VALIDATION = new ValidationFailure(ClassAddDiscountView.class, DISCOUNT, "The disocunt cannot be added twice");
    public CayenneContext getContext()
    {
    	return controller.getContext();
    }
	/**
	 * Call once before showing the sheet. It puts both lookups in their empty state: prompts
	 * showing and OK disabled.
	 */
	public void prepare() {
		nationalCodeField.setCustomComponentListener(this);
		clairvoyanceField2.setCustomComponentListener(this);
		nationalCodeField.setValidation(CODE_VALIDATION);
		clairvoyanceField2.setValidation(NAME_VALIDATION);
		okayButton.setEnabled(false);
	}
	/**
	 * Example: picking a code already among the class's discounts keeps discount set, puts the
	 * duplicate failure on both fields and leaves OK disabled. Picking one not yet linked clears
	 * both failures and enables OK, and clearing a lookup returns to the prompts. For a product,
	 * the membership's available discounts are checked instead.
	 */
	public void valueChanged(CustomComponentInterface customComponent, Object value) {
		logger.debug("value :" + value);
		discount = (Discount) value;
		List discounts = null;

		if( controller instanceof ClassEditController )
			discounts = ((ClassEditController)controller).getRecord().getDiscounts();
		else if( controller instanceof ProductEditController)
			discounts = ((MembershipProduct)((ProductEditController)controller).getRecord()).getDiscountsAvailable();
		
		// The lookup that did not fire gets a change event under the discount key, so choosing by
		// code updates the name field and vice versa.
		if( nationalCodeField.equals(customComponent))
			clairvoyanceField2.dispatchEvent(new CustomValueChangeEvent(customComponent, DISCOUNT));
		else 
			nationalCodeField.dispatchEvent(new CustomValueChangeEvent(customComponent, DISCOUNT));
		
		if( discount == null){
			nationalCodeField.setValidation(CODE_VALIDATION);
			clairvoyanceField2.setValidation(NAME_VALIDATION);
			okayButton.setEnabled(false);
		} else if( discounts.contains(getContext().localObject((Persistent) value ))) {
			nationalCodeField.setValidation(MODULE_VALIDATION);
			clairvoyanceField2.setValidation(MODULE_VALIDATION);
			okayButton.setEnabled(false);
		} else { // valid
			nationalCodeField.setValidation(null);
			clairvoyanceField2.setValidation(null);
			okayButton.setEnabled(true);
		}
	
	}

	@Override
	public Object getValueForKey(String key) {
		// Only the discount key is answered; every other key gets null.
		if((DISCOUNT).equals(key))
			return discount;
		return null;
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		return null;
	}

	@Override
	public CustomEventDispatcher getCustomEventDispatcher() {
		return null;
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        nationalCodeField = new ClairvoyanceField<Discount>(Discount.class);
        clairvoyanceField2 = new ClairvoyanceField<Discount>(Discount.class);
        cancelButton = new JButton();
        okayButton = new JButton();
        Label orLabel = new Label();

        orLabel.setText("or");
        // Matches the lookups' font. The 20-pixel bottom border lifts "or", because the vertical
        // group aligns that row by bottom edges.
        orLabel.setFont(nationalCodeField.getFont());
        orLabel.setBorder(new EmptyBorder(0,0,20,0));
        
        nationalCodeField.setLabelText("Promotional code");
        nationalCodeField.setDisplayFieldPropertyKey("code");
        nationalCodeField.setOpaque(true);
        nationalCodeField.setPropertyKey("discount");
        
        clairvoyanceField2.setLabelText("Discount name");
        clairvoyanceField2.setDisplayFieldPropertyKey("name");
        clairvoyanceField2.setOpaque(true);
        clairvoyanceField2.setPropertyKey("discount");

        cancelButton.setText("Cancel");
        cancelButton.setMinimumSize(new Dimension(473, 108));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        okayButton.setText("OK");
        okayButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okayButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The code field is fixed at 142 pixels and the name field at 250, with 8-pixel gaps
        // around "or". The buttons sit right-aligned on the row below.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(nationalCodeField, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                        .add(8, 8, 8)
                        .add(orLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(8, 8, 8)
                        .add(clairvoyanceField2, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okayButton)))
                .addContainerGap())
        );

        // A 38-pixel top gap comes first. The stretchable gap then pushes the baseline-aligned
        // buttons down into any extra height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(38, 38, 38)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(nationalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(orLabel)
                    .add(clairvoyanceField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(okayButton)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

	/**
	 * res becomes true only when a discount was attached. If addDiscountToRelationship returns
	 * false, or the controller is neither type, the sheet stays open and no events fire.
	 */
	private void okayButtonActionPerformed(ActionEvent evt)
    {
        	boolean res = false;
        	if( controller instanceof ClassEditController )
        		res = ((ClassEditController)controller).addDiscountToRelationship(discount);
        	else if( controller instanceof ProductEditController) {
        		// A membership holds its discounts in link records, the rows of its discount list.
        		DiscountMembership link = getContext().newObject(DiscountMembership.class);
        		// The discount is localised into this context before linking. The record is cast
        		// to MembershipProduct, as in valueChanged.
        		link.setDiscount(getContext().localObject(discount));
        		link.setMembershipProduct((MembershipProduct)((ProductEditController)controller).getRecord());
        		controller.fireEvent(new CustomValueChangeEvent(this, "discountMemberships", null, true));
        		res = true;
        	}
        	if (res) {
        		// Closes the sheet before revalidating, then announces changes to the discounts
        		// and to the fee discount summary.
        		controller.getFrame().removeSheet();
                controller.processValidation();
               	controller.fireEvent(new CustomValueChangeEvent(this, "discounts", null, true));
               	controller.fireEvent(new CustomValueChangeEvent(this, "summary_fee_discounts"));
            }
    }

	/**
	 * Leaves the record untouched.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt)
    {
        controller.getFrame().removeSheet();
        controller.processValidation();
    }

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton cancelButton;
    private ClairvoyanceField<Discount> clairvoyanceField2;
    private JPanel jPanel1;
    private ClairvoyanceField<Discount> nationalCodeField;
    private JButton okayButton;
	// End of variables declaration//GEN-END:variables
	public void propertyChange(PropertyChangeEvent evt) {

	}
	/**
	 * No filter expression is given for any key.
	 */
	public Expression getExpressionForKey(String key) {
		return null;
	}
	/**
	 * A new DefaultFormatter is made on every call, whatever the key.
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		return new DefaultFormatter();
	}
	public void actionPerformed(ActionEvent e) {

	}
	public void keyTyped(KeyEvent e) {

	}
	public void keyPressed(KeyEvent e) {

	}
	public void keyReleased(KeyEvent e) {

	}
	public void handlePopupRequest(MouseEvent evt, List<? extends PersistentObjectI> selectedObjects) {

	}
	/**
	 * The lookup list model and renderer come from PersistentObject's defaults for the given class
	 * and key.
	 */
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> objectClass) {
		return PersistentObject.getDefaultClairvoyanceListModelForKey(objectClass, key);
	}
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> objectClass) {
		return PersistentObject.getDefaultClairvoyanceListRendererForKey(objectClass, key);
	}
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> objectClass, String key) {
		return null;
	}
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> objectClass, String key) {
		return null;
	}
	public void valueChanged(PersistentObjectI source, String key, Object oldValue) {

	}
	/**
	 * Both permission checks answer true for every code.
	 */
	public boolean can(int code) {
		return true;
	}
	public boolean can(KeyCode keyCode, int code) {
		return true;
	}

}
