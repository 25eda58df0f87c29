/*
 * Offers a search field over concession types. On OK it creates a DiscountConcessionType in the
 * Cayenne context of the discount record, joining the chosen type to that discount. The controller
 * owns both the record and the frame that shows this panel as a sheet, and both buttons remove the
 * sheet and ask the controller to revalidate. prepare must run before the field's changes reach
 * this panel, since it registers the panel as the field's listener. Each change then passes
 * through valueChanged, which keeps the chosen type, the field's validation message and the OK
 * button in step.
 */
package ish.oncourse.view.entity;

import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.DiscountEditController;
import ish.validation.ValidationFailure;
import ish.view.components.CustomComponentInterface;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * Sheet for picking one concession type to add to the discount being edited. OK is enabled only
 * while a concession type is selected that the discount does not already hold.
 */
public class ConcessionTypeDialog extends JPanel implements CustomComponentListener {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ConcessionTypeDialog.class);

    /**
     * One key names both the search field's property and the value getValueForKey hands back, so
     * the two stay matched.
     */
    private static final String CONCESSION_TYPE = "concessionType"; //$NON-NLS-1$
    private static final ValidationFailure NAME_VALIDATION = new ValidationFailure(ConcessionTypeDialog.class, CONCESSION_TYPE, "Please enter the concession type"); //$NON-NLS-1$
    /**
     * Both failures are filed under the same key, so only one message shows on the field at a
     * time.
     */
    private static final ValidationFailure DUPLICATE_VALIDATION = new ValidationFailure(ConcessionTypeDialog.class, CONCESSION_TYPE, "The concession type cannot be added twice"); //$NON-NLS-1$

    private DiscountEditController controller;
    /**
     * Stays null until the field reports a choice, and is null again whenever the field is
     * cleared.
     */
    private ConcessionType concessionType;

    public ConcessionTypeDialog(DiscountEditController dataEntryController) {
        controller = dataEntryController;
        concessionType = null;
        initComponents();
    }

    /**
     * The discount's own context: new links must be made in it, and chosen types must be brought
     * into it before they are compared or assigned.
     */
    public CayenneContext getContext() { return controller.getRecord().getContext(); }

    /**
     * Registers this dialog as listener of the field and sets the initial validation.
     */
    public void prepare() {
        // Until this runs the field has no listener, so a choice would neither be kept nor unlock
        // OK; the sheet therefore starts with the empty-name message and OK disabled.
        concessionTypeName.setCustomComponentListener(this);
        concessionTypeName.setValidation(NAME_VALIDATION);
        okayButton.setEnabled(false);
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            // Focus goes to the field only when the sheet is shown, so the user can type at once.
            concessionTypeName.requestFocusNow();
        }
    }

    /**
     * Three cases: a cleared field shows the empty-name message, a type the discount already has
     * shows the duplicate message, and any other type clears the message; OK is enabled only in
     * the last case.
     */
    public void valueChanged(CustomComponentInterface component, Object value) {
        concessionType = (ConcessionType) value;
        if (null == concessionType) {
            concessionTypeName.setValidation(NAME_VALIDATION);
            okayButton.setEnabled(false);
        } else if (holdsConcessionType()) {
            concessionTypeName.setValidation(DUPLICATE_VALIDATION);
            okayButton.setEnabled(false);
        } else {
            concessionTypeName.setValidation(null);
            okayButton.setEnabled(true);
        }
    }

    private boolean holdsConcessionType() {
        // The chosen type comes from the field and may belong to another context. It is brought
        // into the discount's context first, so that equals compares it with objects of that same
        // context.
        Persistent local = getContext().localObject(concessionType);
        // An empty list of links finds nothing, so any chosen type counts as new.
        for (DiscountConcessionType dct : controller.getRecord().getDiscountConcessionTypes()) {
            if (local.equals(dct.getConcessionType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getValueForKey(String key) {
        if (CONCESSION_TYPE.equals(key))
            return concessionType;
        else
            return null;
    }

    @Override
    public Map<String, ?> getChoicesForKey(String newKey) {
        // No choices and no dispatcher are offered; the field relies only on the value and the
        // listener calls.
        return null;
    }

    @Override
    public CustomEventDispatcher getCustomEventDispatcher() {
        return null;
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        // The field searches ConcessionType records and shows each by its name property.
        concessionTypeName = new ClairvoyanceField<>(ConcessionType.class);
        okayButton = new JButton();
        cancelButton = new JButton();

        jPanel1.setMinimumSize(new Dimension(470, 120));

        concessionTypeName.setLabelText("Concession type");
        concessionTypeName.setDisplayFieldPropertyKey("name");
        concessionTypeName.setOpaque(true);
        concessionTypeName.setPropertyKey(CONCESSION_TYPE);

        okayButton.setText("OK");
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okayButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Row 0 holds the field, stretched across all three grid columns. Row 1 holds Cancel in
        // column 1 and OK in column 2, both pinned to the upper right, with a 20-pixel right inset
        // after OK. Column 0 of row 1 stays empty.
        jPanel1.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(20, 20, 10, 20);
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(concessionTypeName, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        // Half of the spare width goes to Cancel's column, which pushes both buttons towards the
        // right edge.
        constraints.weightx = 0.5;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        jPanel1.add(cancelButton, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 20);
        constraints.anchor = GridBagConstraints.NORTHEAST;
        jPanel1.add(okayButton, constraints);

        this.setLayout(new BorderLayout());
        this.add(jPanel1, BorderLayout.CENTER);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Nothing is created: the sheet closes and the controller revalidates the unchanged
        // record.
        controller.getFrame().removeSheet();
        controller.processValidation();
    }

    /**
     * Links the chosen concession type to the discount and closes the sheet.
     */
    private void okayButtonActionPerformed(ActionEvent evt) {
        // The link is made and attached before the sheet closes and validation runs, so the
        // validation already sees the concession type on the discount.
        DiscountConcessionType dct = getContext().newObject(DiscountConcessionType.class);
        dct.setConcessionType(getContext().localObject(concessionType));
        dct.setDiscount(controller.getRecord());
        controller.getFrame().removeSheet();
        controller.processValidation();
        // These two events tell listeners that the discount's concession links and the students'
        // concession property have changed, so views of them can refresh.
        controller.fireEvent(new CustomValueChangeEvent(this, "discountConcessionTypes"));
        controller.fireEvent(new CustomValueChangeEvent(this, DiscountEditController.STUDENTS_CONCESSION_PROP));
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void handlePopupRequest(MouseEvent ev, List<? extends PersistentObjectI> objects) {
    }

    public DefaultFormatter getFormatterForKey(String key) {
        // Each call returns a new plain formatter.
        return new DefaultFormatter();
    }

    public Expression getExpressionForKey(String key) {
        return null;
    }

    public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String propertyKey,
            Class<? extends PersistentObjectI> c) {
        // List model and renderer fall back to the defaults that PersistentObject gives for the
        // class and key.
        return PersistentObject.getDefaultClairvoyanceListModelForKey(c, propertyKey);
    }

    public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key,
            Class<? extends PersistentObjectI> c) {
        return PersistentObject.getDefaultClairvoyanceListRendererForKey(c, key);
    }

    public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> c, String key) {
        return null;
    }

    public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> c, String key) {
        return null;
    }

    public void valueChanged(PersistentObjectI o, String key, Object value) {
    }

    /**
     * Every action is allowed, whatever the key code.
     */
    public boolean can(int action) {
        return true;
    }

    public boolean can(KeyCode keyCode, int action) {
        return true;
    }

    /**
     * Made in initComponents, so none of these may be used before the constructor has run it.
     */
    private JButton cancelButton;
    private ClairvoyanceField<ConcessionType> concessionTypeName;
    private JPanel jPanel1;
    private JButton okayButton;
}
