/*
 * A panel shown as a sheet over a course editor, used to pick one Module and add it to the course
 * record. Two lookup fields, one searching by national code and one by title, are both bound to
 * the "module" key and report each pick back to valueChanged. That method stores the module, tells
 * the other field to refresh, and sets the validation messages and the OK button from three cases:
 * no module, a module already on the course, or a new one. The constructor only builds the
 * components; prepare must be called afterwards to register the listener and set the
 * empty-selection state. OK adds the module and closes the sheet, Cancel only closes it, and both
 * re-run the controller's validation.
 */
package ish.oncourse.view.entity;

import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.CourseEditController;
import ish.validation.ValidationFailure;
import ish.view.components.CustomComponentInterface;
import ish.view.components.Label;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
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
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

/**
 * Serves as the CustomComponentListener for its own two lookup fields. Apart from valueChanged and
 * getValueForKey, its callbacks are empty or return null or defaults.
 */
public class ModuleDialog extends JPanel implements CustomComponentListener {
    private static final long serialVersionUID = 1L;

    /***********************************************************************************************************************
     * 
     * Logging
     */
    private static final Logger logger = Logger.getLogger(ModuleDialog.class);

    /***********************************************************************************************************************
     * 
     * Constants
     */
    private static final String MODULE = "module"; //$NON-NLS-1$
    /**
     * These failures are static, so every dialog instance shares them, and all three use the
     * MODULE key.
     */
    private static final ValidationFailure CODE_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "Please enter the code"); //$NON-NLS-1$
    private static final ValidationFailure NAME_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "Please enter the name"); //$NON-NLS-1$
    /**
     * Set on both fields when the picked module is already in the course's module list.
     */
    private static final ValidationFailure MODULE_VALIDATION = new ValidationFailure(ModuleDialog.class, MODULE, "The module cannot be added twice"); //$NON-NLS-1$

    /***********************************************************************************************************************
     * 
     * Instance Variables
     */

    /***********************************************************************************************************************
     * Controller and Model.
     */
    private CourseEditController controller;
    /**
     * The module currently picked in either field. It is null before any pick and again after a
     * field reports a null value.
     */
    private Module module;

    /**
     * Constructor
     * 
     * @param dataEntryController
     */
    public ModuleDialog(CourseEditController dataEntryController) {
        controller = dataEntryController;
        module = null;

        logger.debug("init"); //$NON-NLS-1$

        // Builds the components only; no listener or validation is attached until prepare runs.
        initComponents();
    }

    /**
     * @return current EditingContext
     */
    public CayenneContext getContext() { return controller.getRecord().getContext(); }

    /***********************************************************************************************************************
     * 
     * Registers this dialog as listener of the fields and sets the initial validation.
     */
    public void prepare() {
        // Both fields report picks to this dialog. Without this, valueChanged is never called and
        // the OK button and validation never change.
        moduleCode.setCustomComponentListener(this);
        moduleTitile.setCustomComponentListener(this);

        moduleCode.setValidation(CODE_VALIDATION);
        moduleTitile.setValidation(NAME_VALIDATION);
        // OK starts disabled because no module has been chosen yet.
        okayButton.setEnabled(false);

    }

    /***********************************************************************************************************************
     * Gain focus after becoming visible.
     ***********************************************************************************************************************/
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Each time the dialog is shown, focus moves to the national code field.
        if (aFlag) {
            moduleCode.requestFocusNow();
        }
    }

    /***********************************************************************************************************************
     * Implement CustomComponentListener interfaces
     */
    @SuppressWarnings("unchecked")
    public void valueChanged(CustomComponentInterface component, Object value) {
        logger.debug("module :" + module); //$NON-NLS-1$
        logger.debug("value :" + value); //$NON-NLS-1$

        // The cast throws ClassCastException for any non-Module value. A null value is allowed and
        // leads to the cleared branch below. The module is stored before the other field is sent a
        // MODULE change event, so that field reads the new value through getValueForKey. For
        // example, picking a national code fills in the title field, and picking a title fills in
        // the code.
        module = (Module) value;

        // update fields from this module

        if (moduleCode.equals(component))
            moduleTitile.dispatchEvent(new CustomValueChangeEvent(component, MODULE));
        else
            moduleCode.dispatchEvent(new CustomValueChangeEvent(component, MODULE));

        // Cleared selection: restore the "please enter" prompts and disable OK.
        if (null == module) {
            moduleCode.setValidation(CODE_VALIDATION);
            moduleTitile.setValidation(NAME_VALIDATION);
            okayButton.setEnabled(false);
        } else {
            // The picked module is compared through its counterpart in the course record's
            // context, obtained with localObject, against the course's module list.
            if (controller.getRecord().getModules().contains(getContext().localObject((Persistent) value))) {
                // Duplicate: both fields show the same error, and OK stays disabled.
                moduleCode.setValidation(MODULE_VALIDATION);
                moduleTitile.setValidation(MODULE_VALIDATION);
                okayButton.setEnabled(false);
            } else {
                // New module: clearing validation removes the error display, and OK becomes
                // available.
                moduleCode.setValidation(null);
                moduleTitile.setValidation(null);
                okayButton.setEnabled(true);
            }
        }
    }

    /***********************************************************************************************************************
     * Called by CustomComponent when displaying values.
     */
    @Override
    public Object getValueForKey(String key) {
        // Both fields use the property key "module", which equals MODULE, so both receive the
        // current pick. Any other key gets null.
        if (MODULE.equals(key))
            return module;
        else
            return null;
    }

    /***********************************************************************************************************************
     * Called by CustomComponent when displaying values.
     */
    @Override
    public Map<String, ?> getChoicesForKey(String newKey) {
        // No fixed choice lists are offered for any key.
        return null;
    }

    /***********************************************************************************************************************
     * Implement CustomEventDispatcherListener Interface
     * 
     */
    @Override
    public CustomEventDispatcher getCustomEventDispatcher() {
        return null;
    }

    /***********************************************************************************************************************
     * 
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({})
    private void initComponents() {
        jPanel1 = new JPanel();
        // Both lookups search Module entities.
        moduleCode = new ClairvoyanceField<>(Module.class);
        moduleTitile = new ClairvoyanceField<>(Module.class);
        okayButton = new JButton();
        cancelButton = new JButton();

        // The note is created for every dialog but added to the panel only when the offered-only
        // preference is on.
        Label l = new Label();
        l.setText("Due to selected preference this field does not allow you to enter non-offered modules.");
        l.setForeground(Color.BLUE.darker());

        // The inner panel never shrinks below 470 by 150 pixels.
        jPanel1.setMinimumSize(new Dimension(470, 150));

        moduleCode.setLabelText("National code");
        // The code field shows each module's nationalCode, and the title field shows its title.
        moduleCode.setDisplayFieldPropertyKey("nationalCode");
        moduleCode.setOpaque(true);
        moduleCode.setPropertyKey("module");

        // With the preference on, each lookup is restricted by an isOffered = true expression. The
        // preference is read separately for each field and for the note, at construction time
        // only, so a later change does not affect an existing dialog.
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
            moduleCode.setExpression(ExpressionFactory.matchExp("isOffered", true));
        }

        // The title lookup shows its list only after three characters are typed; the code field
        // keeps the component's default.
        moduleTitile.setCharsBeforeListShown(3);
        moduleTitile.setLabelText("Title");
        moduleTitile.setDisplayFieldPropertyKey("title");
        moduleTitile.setOpaque(true);
        moduleTitile.setPropertyKey("module");

        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
            moduleTitile.setExpression(ExpressionFactory.matchExp("isOffered", true));
        }

        okayButton.setText("OK");
        // The button listeners delegate to the private handlers below.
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

        // Grid plan: row 0 holds code (column 0, weight 0.4) and title (columns 1 to 2, weight
        // 0.6). Row 1 holds the preference note across all three columns. Row 2 holds Cancel in
        // column 1 and OK in column 2.
        jPanel1.setLayout(new GridBagLayout());
 
        GridBagConstraints gridbackConstraints = new GridBagConstraints();
        gridbackConstraints.gridx = 0;
        gridbackConstraints.gridy = 0;
 	    gridbackConstraints.insets = new Insets(20, 20, 0, 4);
        gridbackConstraints.weightx = 0.4;
 	    // 2 is the value of GridBagConstraints.HORIZONTAL, so the field stretches across its
 	    // cell's width.
 	    gridbackConstraints.fill = 2;
 	    jPanel1.add(moduleCode, gridbackConstraints);
         
        gridbackConstraints = new GridBagConstraints();
        gridbackConstraints.gridx = 1;
        gridbackConstraints.gridy = 0;
        // Spanning columns 1 and 2 makes the title field's right edge line up with the OK button's
        // column.
        gridbackConstraints.gridwidth = 2;
 	    gridbackConstraints.insets = new Insets(20, 4, 0, 20);
        gridbackConstraints.weightx = 0.6;
 	    gridbackConstraints.fill = 2;
 	    jPanel1.add(moduleTitile, gridbackConstraints);
         
 	    gridbackConstraints = new GridBagConstraints();
        gridbackConstraints.gridx = 0;
        gridbackConstraints.gridy = 1;
        gridbackConstraints.gridwidth = 3;
 	    gridbackConstraints.insets = new Insets(0, 20, 10, 20);
        gridbackConstraints.weightx = 1.0;
 	    gridbackConstraints.fill = 2;
    
        // When the preference is off, row 1 is left empty.
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
        	   jPanel1.add(l, gridbackConstraints);
        }
        
 	    gridbackConstraints = new GridBagConstraints();
        gridbackConstraints.gridx = 1;
        gridbackConstraints.gridy = 2;
	    gridbackConstraints.insets = new Insets(0, 0, 0, 0);
        // Cancel's weight of 0.5 takes the spare width, while OK's weight of 0 keeps it narrow.
        // With both anchored NORTHEAST, the buttons sit together at the right.
        gridbackConstraints.weightx = 0.5;
	    gridbackConstraints.fill = GridBagConstraints.NONE;
	    gridbackConstraints.anchor = GridBagConstraints.NORTHEAST;
 	    jPanel1.add(cancelButton, gridbackConstraints);

        gridbackConstraints = new GridBagConstraints();
        gridbackConstraints.gridx = 2;
        gridbackConstraints.gridy = 2;
	    gridbackConstraints.insets = new Insets(0, 0, 0, 20);
        gridbackConstraints.weightx = 0;
	    gridbackConstraints.fill = GridBagConstraints.NONE;
	    gridbackConstraints.anchor = GridBagConstraints.NORTHEAST;
 	    jPanel1.add(okayButton, gridbackConstraints);

        // mainPanel
        GroupLayout mainPanelLayout = new GroupLayout(this);
        // The inner panel fills this panel through BorderLayout CENTER.
        this.setLayout(new BorderLayout());
        this.add(jPanel1, BorderLayout.CENTER);
    }

    /***********************************************************************************************************************
     * Close sheet without adding a module.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
    	// Closes the sheet without touching the record, then re-runs validation on the controller.
    	controller.getFrame().removeSheet();
    	controller.processValidation();
    }

    /***********************************************************************************************************************
     * Add module and close sheet
     */
    private void okayButtonActionPerformed(ActionEvent evt) {
        // The module is brought into the course record's context before it is added. The steps run
        // in this order: add, close the sheet, revalidate, then fire a "modules" change event so
        // listeners bound to that key can refresh.
        controller.getRecord().addToModules(getContext().localObject(module));
        controller.getFrame().removeSheet();
        controller.processValidation();
        controller.fireEvent(new CustomValueChangeEvent(this, "modules"));
    }

    /***********************************************************************************************************************
     * 
     * Implement CustomComponent
     * 
     */
    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * These callbacks do nothing; the dialog reacts only to valueChanged from its fields.
     */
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

    @SuppressWarnings("unchecked")
    public DefaultFormatter getFormatterForKey(String key) {
        // Each call returns a new DefaultFormatter, whatever the key.
        return new DefaultFormatter();
    }

    public Expression getExpressionForKey(String key) {
        return null;
    }

    /***********************************************************************************************************************
     * 
     * Implement CustomComponentListener lookups
     * 
     */
    public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String propertyKey,
            Class<? extends PersistentObjectI> c) {
        // List models and renderers for the lookups come from PersistentObject's defaults for the
        // entity class and key.
        return PersistentObject.getDefaultClairvoyanceListModelForKey(c, propertyKey);
    }

    public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key,
            Class<? extends PersistentObjectI> c) {
        return PersistentObject.getDefaultClairvoyanceListRendererForKey(c, key);
    }

    /**
     * No table editors or renderers are supplied for any key.
     */
    public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> c, String key) {
        return null;
    }

    public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> c, String key) {
        return null;
    }

    public void valueChanged(PersistentObjectI o, String key, Object value) {
    }

    /***********************************************************************************************************************
     * 
     * Implement ViewPanelListener interface
     */
    public boolean can(int action) {
        // Every action is permitted, whatever the action code or key code.
        return true;
    }

    public boolean can(KeyCode keyCode, int action) {
        return true;
    }

    // Variables declaration
    private JButton cancelButton;
    /**
     * Title lookup, created in initComponents and wired in prepare.
     */
    private ClairvoyanceField<Module> moduleTitile;
    private JPanel jPanel1;
    /**
     * National code lookup, created in initComponents, wired in prepare, and focused when the
     * dialog is shown.
     */
    private ClairvoyanceField<Module> moduleCode;
    private JButton okayButton;
    // End of variables declaration
}
