/*
 * Provides a Swing lookup field for persistent records of type T: a text field on top, and beneath
 * it a list of matching records that is filled as the user types. Each typed key goes from
 * keyTyped to updateList, which on the event thread stops the previous search, builds a new list
 * model from the searchable text and runs it on its own thread, with progress reported back
 * through the ThreadedSearchListener callbacks. Enter, a list click, a single match or a
 * drag-and-drop each end in saveData, while loadData and setCurrentValue write the value into the
 * text field through the list's cell renderer. setCustomComponentListener must be called after the
 * display property key is set, because it checks that key and installs the renderer that loadData
 * and setCurrentValue cast to ClairvoyanceListRenderer. Look state, validation colours and an
 * exclusion set fed by custom events are kept in fields that these paths share.
 */
package ish.view.components.clairvoyance;

import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.StyleManager;
import ish.view.ThreadedSearchEvent;
import ish.view.ThreadedSearchListener;
import ish.view.components.CustomComponent;
import ish.view.components.Label;

import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicTextFieldUI;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * this class is a component that provides a textfield and additionally a list below of the
 * textfield showing known instances of T, which match somehow the input into the textfield.
 * <p>
 * {@see ClairvoyanceListModel}
 * {@see ClairvoyanceListRenderer}
 */
public class ClairvoyanceField<T extends PersistentObject> extends CustomComponent implements MouseListener, KeyListener, DropTargetListener, ThreadedSearchListener {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(ClairvoyanceField.class);

    /* fired on following the link; newValue is the current value.*/
    public static final String LINK_ACTION = "link_action";
    /* the mode of the clairvoyance has been changed */
    public static final String CLAIRVOYANCE_MODE_CHANGED = "clairvoyance_mode_changed";
    /* these exclude events are used to manage the exclusion list of the clairvoyance.
       they have to be sent with the clairvoyance's propertykey and the value which is affected.
      */
    public static final String EXCLUDE_LIST_ADD = "exclude_list_add";
    public static final String EXCLUDE_LIST_REMOVE = "exclude_list_remove";
    public static final String EXCLUDE_LIST_RESET = "exclude_list_reset";
    public static final String EXCLUDE_LIST_SET = "exclude_list_set";
    /* char of return */
    private static final int CHAR_RETURN = 10;
    /**
     * Characters compared in keyTyped; keyPressed handles the same keys by key code instead.
     */
    private static final int CHAR_BACKSPACE = 8;
    private static final int CHAR_DELETE = 127;
    /* the class of the record to be selected. */
    protected Class<T> recordClass;
    /* the field of the record to be selected which is shown in the text field.
       e.g. name propertykey for types of contact*/
    private String displayFieldPropertyKey;
    /* true if the user should be offered an option to create a new record. */
    private boolean allowsRecordCreation = false;
    /* specifies if the component will send out a record creation event or display an own record creator */
    private boolean invokesRecordCreationHandler = true;
    /* specifies, how many chars the user has to enter, so that a list appears. */
    private int charsBeforeListShown = 2;
    /* holds instance of the text field component */
    protected final ClairvoyanceTextField entryTextField = new ClairvoyanceTextField(this);
    /* label for the field*/
    private final Label label = new Label();
    /* is used to show a link icon to the object*/
    private boolean showLinkIcon = true;
    /**
     * Only stored and returned through getPrefetches; no method here reads it.
     */
    private String[] prefetches;
    /**
     * When true, updateList passes the custom component listener's context to each new model
     * through addContextToSearchIn.
     */
    private boolean searchForNewObjects;
    /**
     * Captured from the text field in the constructor; setLookState restores them for the editable
     * look and builds empty borders with the same insets for the other looks.
     */
    private Border border;
    private Color bgcolor;
    /* drop target for drag and drop of objects on textfield */
    private DropTarget dropTarget;
    /* defines if this clairvoyance is allowing drop of objects */
    private boolean allowDrop = true;
    /* additional classes of objects which can be dropped, mapped to the property key holding the record */
    private Map<Class<? extends PersistentObject>, String> additionalDropClasses = new HashMap<Class<? extends PersistentObject>, String>();
    /**
     * Created in the constructor; its cell renderer, installed in setCustomComponentListener, also
     * formats the text shown in the entry field.
     */
    protected ClairvoyanceDisplayList<T> displayList;
    /* holds the scrollpane for the list */
    protected JScrollPane scrollPane;
    /* holds the objects which are not in clairvoyance search result*/
    private final Set<T> exclusionList = new HashSet<T>();
    /* holds expressions for list of shown selections (default) */
    private Expression expression;
    /* used to stop search in case of changed text */
    private ClairvoyanceListModel<T> previousModel;

    /* reflects the validation result state for repaint in case of validation changes. */
    private ValidationFailure currentValidationFailure;

    /**
     * Optional subclasses supplied by the listener; when set, they are built by reflection, so a
     * model class needs a (String, ClairvoyanceField) constructor and a renderer class a
     * (ClairvoyanceField, String) one.
     */
    private Class<? extends ClairvoyanceListModel> listModelClass;
    private Class<? extends ClairvoyanceListRenderer> listRendererClass;
    /**
     * Set from outside through setLastSuccessfulSearchText; keyTyped resets it to null when
     * deleting leaves text the model will not search.
     */
    private String lastSuccessfulSearchText;

    /**
     * creates a clairvoyance with specified record class
     *
     * @param recordClass
     */
    public ClairvoyanceField(Class<T> recordClass) {

        this.recordClass = recordClass;

        // On Mac the platform's text field UI is replaced with the basic one.
        if (RuntimeUtil.isRunningOnMac()) {
            entryTextField.setUI(new BasicTextFieldUI());
        }

        // Layout, text and font are set up before the border and background are captured below for
        // later use by setLookState.
        initComponents();

        border = entryTextField.getBorder();
        bgcolor = entryTextField.getBackground();

        // The field listens to both its text field and its list; mouseClicked tells them apart by
        // event source.
        entryTextField.addMouseListener(this);
        entryTextField.addKeyListener(this);
        displayList = new ClairvoyanceDisplayList<T>(this);
        displayList.setName("clairvoyance.list");

        displayList.addMouseListener(this);
        displayList.addKeyListener(this);
        // The list copies the text field's font and colours and takes the look and feel's combo
        // box selection colours, so the list is styled like the field above it.
        displayList.setFont(entryTextField.getFont());
        displayList.setForeground(entryTextField.getForeground());
        displayList.setBackground(entryTextField.getBackground());
        displayList.setSelectionForeground(UIManager
                .getColor("ComboBox.selectionForeground"));
        displayList.setSelectionBackground(UIManager
                .getColor("ComboBox.selectionBackground"));
        displayList.setBorder(null);
        // keeps the focus in the entryTextField while the list is used
        displayList.setFocusable(false);
        displayList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registers the list for the text field's component events (moves, resizes, shows and
        // hides).
        entryTextField.addComponentListener(displayList);

        // The scroll pane has no horizontal bar, no border and takes no focus, matching the
        // unfocusable list.
        scrollPane = new JScrollPane(displayList);
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setOpaque(true);
        scrollPane.setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setBorder(null);
        // The list starts hidden; the code in this class only ever hides it again.
        displayList.setVisible(false);

        // allowDrop still holds its default true here, so the drop target is always created; a
        // later setAllowDrop(false) only makes the drop handlers reject.
        if (allowDrop) {
            dropTarget = new DropTarget(entryTextField, this);
        }
    }

    /**
     * whether this component fires events; always enabled.
     */
    public boolean eventEnabled() {
        return true;
    }

    @Override
    protected boolean requestFocusInWindow(boolean temporary) {
        // Focus requests go to the text field, because this container reports itself as not
        // focusable.
        return entryTextField.requestFocus(temporary);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        // The listener is added to the text field and the list as well, so it hears focus changes
        // of the inner components.
        entryTextField.addFocusListener(listener);
        displayList.addFocusListener(listener);
        super.addFocusListener(listener);
    }

    public void dropActionChanged(DropTargetDragEvent event) {
        if (dropTarget != null && allowDrop) {
            logger.debug(getPropertyLoggerKey() + "dropTarget action changed");
        }
    }

    /**
     * Accepts the drag only when the field is editable, drops are allowed and the transfer holds a
     * PersistentObject that extractDragObject resolves to an object whose id differs from the
     * current value's. An accepted drag colours the text and border green until dragExit or drop
     * calls setLookState. Any exception while reading the transfer falls through to rejectDrag.
     */
    public void dragEnter(DropTargetDragEvent event) {
        // When disabled it returns without rejecting the drag.
        if (!isEnabled()) {
            return;
        }

        if (getEditable() && allowDrop) {
            PersistentObject object;
            try {
                object = extractDragObject((PersistentObject) event.getTransferable()
                        .getTransferData(PersistentObject.DATA_FLAVOUR));
                logger.debug(getPropertyLoggerKey() + "dropTarget has object: " + (object != null));
                // Values are compared by object id, so dropping the record that is already shown
                // is rejected.
                if (object != null && (getCurrentValue() == null || !object.getObjectId().equals(((PersistentObject) getCurrentValue()).getObjectId()))) {
                    entryTextField.setForeground(new Color(0, 80, 0));
                    entryTextField.setBorder(new LineBorder(new Color(0, 80, 0), 1));
                    return;
                }
            } catch (Exception e) {
            }
        }
        logger.debug(getPropertyLoggerKey() + "reject drag");
        event.rejectDrag();
    }

    /**
     * Returns the object itself when its class is exactly the record class, because subclasses are
     * not matched. If its class is registered in additionalDropClasses, it returns the value under
     * the mapped key; otherwise it returns null. Example: after addAdditionalDropClass(C.class,
     * "owner"), a dropped C yields its value for "owner".
     */
    private PersistentObject extractDragObject(PersistentObject object) {
        if (getRecordClass() == object.getClass()) {
            return object;
        } else if (additionalDropClasses != null
                && additionalDropClasses.get(object.getClass()) != null) {

            return (PersistentObject) object.getValueForKey(
                    additionalDropClasses.get(object.getClass()));
        } else {
            return null;
        }
    }

    public void dragExit(DropTargetEvent event) {
        if (!isEnabled()) {
            return;
        }
        // Restores the enabled, editable look to clear the green highlight set in dragEnter.
        setLookState(true, true);
    }

    public void dragOver(DropTargetDragEvent event) {
        if (!isEnabled()) {
            return;
        }

        // Only editability and allowDrop are checked here; the object itself was checked in
        // dragEnter.
        if (!getEditable() || !allowDrop) {
            event.rejectDrag();
        }
    }

    /**
     * The resolved object is cast to recordClass, so a mapped property value of another type
     * throws. That exception, like a failed transfer, is logged and the drop is rejected. A null
     * result, an unchanged id or a missing custom component listener also leads to rejectDrop.
     */
    public void drop(DropTargetDropEvent event) {
        if (!isEnabled()) {
            return;
        }

        if (getEditable() && allowDrop) {
            PersistentObject object = null;
            logger.debug(getPropertyLoggerKey() + "clairvoyance drop started");
            try {
                object = recordClass.cast(extractDragObject((PersistentObject) event.getTransferable()
                        .getTransferData(PersistentObject.DATA_FLAVOUR)));
            } catch (Exception e) {
                logger.debug(getPropertyLoggerKey() + "clairvoyance drop failed", e);
                event.rejectDrop();
                return;
            }
            logger.debug(getPropertyLoggerKey() + "drop object is: " + object);

            if (object != null && (getCurrentValue() == null || !((PersistentObject) getCurrentValue()).getObjectId().equals(object.getObjectId()))
                    && getCustomComponentListener() != null) {
                try {
                    event.acceptDrop(DnDConstants.ACTION_LINK);
                    // Sets the value, saves it, then forceLoadData redraws the text from the value
                    // as it stands after saving; the finally block completes the drop and clears
                    // the highlight even if one of these throws.
                    setCurrentValue(object);
                    saveData();
                    forceLoadData();//in case the value was changed in setCurrentValue.
                } finally {
                    event.dropComplete(true);
                    setLookState(true, true);
                }
                return;
            }
        }
        event.rejectDrop();
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Temporary focus losses, such as focus moving to another window, return right after the
        // superclass call and change nothing.
        super.focusLost(event);
        logger.debug(getPropertyLoggerKey() + "focus lost, param" + event.paramString());
        if (event.isTemporary()) {
            return;
        }
        //collapse the list if focus is essentially lost.
        Component oppositeComponent = event.getOppositeComponent();

        // On a permanent loss with the list showing, the list is hidden and, unless focus moved to
        // the text field, the text is saved; loadData then runs in every non-temporary case to
        // redraw the text from the current value.
        if (oppositeComponent != displayList && displayList.isVisible()) {
            displayList.setVisible(false);

            if (oppositeComponent != entryTextField) {
                //we have lost focus or switched to a non-clairvoyance component, so save changed text data.
                saveData();
            }
        }

        loadData();
    }

    /**
     * Fires LINK_ACTION with null as the old value and the current value as the new one; does
     * nothing when no value is set.
     */
    protected void followLink() {
        if (getCurrentValue() != null) {
            firePropertyChange(LINK_ACTION, null, getCurrentValue());
        }
    }

    /**
     * Prefix for log lines; property key "a" with display key "b" gives "( a / b) ".
     */
    protected String getPropertyLoggerKey() {
        return "( " + getPropertyKey() + " / " + getDisplayFieldPropertyKey() + ") ";
    }

    /**
     * Keys that move through the list are consumed so the text field does not move its caret as
     * well. Backspace and delete are consumed here so the text field's own deletion does not run;
     * keyTyped handles them by moving the selection instead.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        if (!getEditable()) {
            return;
        }

        switch (e.getKeyCode()) {
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_DELETE:
                e.consume();
                break;
            case KeyEvent.VK_ESCAPE:
                if (displayList.isVisible()) {
                    logger.debug(getPropertyLoggerKey() + "KeyPressed esc. Turn list off.");
                    displayList.setVisible(false);
                    e.consume();
                } else {
                    logger.debug(getPropertyLoggerKey() + "KeyPressed esc.");
                }
                break;
            case KeyEvent.VK_PAGE_UP:
                if (displayList.isVisible()) {
                    displayList.moveSelectionPageUp();
                }
                e.consume();
                break;
            case KeyEvent.VK_PAGE_DOWN:
                if (displayList.isVisible()) {
                    displayList.moveSelectionPageDown();
                }
                e.consume();
                break;
            case KeyEvent.VK_END:
                if (displayList.isVisible()) {
                    // End selects the last row; with an empty model this asks for index -1.
                    displayList.setSelectedIndex(displayList.getModel().getSize() - 1);
                }
                e.consume();
                break;
            case KeyEvent.VK_HOME:
                if (displayList.isVisible()) {
                    displayList.setSelectedIndex(0);
                }
                e.consume();
                break;
            // Left and right are not consumed, so the caret still moves after the list is hidden.
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                // if the cursor is moved horizontally, assume user no longer wants the list
                displayList.setVisible(false);
                break;
            case KeyEvent.VK_UP:
                if (displayList.isVisible()) {
                    displayList.setSelectedIndex(displayList.getSelectedIndex() - 1);
                }
                e.consume();
                break;
            case KeyEvent.VK_DOWN:
                if (displayList.isVisible()) {
                    displayList.setSelectedIndex(displayList.getSelectedIndex() + 1);
                }
                e.consume();
                break;
        }
    }

    /* this maps keyevents to the field */
    @Override
    public void keyTyped(KeyEvent e) {
        if (!getEditable()) {
            return;
        }

        char keyChar = e.getKeyChar();

        // Return hides the list and saves; backspace and delete shorten the searched prefix; any
        // other character starts a new search.
        switch (keyChar) {
            case CHAR_RETURN:
                logger.debug(getPropertyLoggerKey() + "ENTER keyTyped enter/return listShowing: " + displayList.isShowing());
                if (displayList.isShowing()) {
                    displayList.setVisible(false);
                }
                e.consume();
                //need to trigger save in case no objects were found, so app can truncate text.
                // as long as the displaylist can't be focussed, then the cursor remains in the textfield
                //so we will not get focus out on enter keypress.
                saveData();
                break;
            // backspace or delete
            case CHAR_BACKSPACE:
            case CHAR_DELETE:
                // Example: text "Smith" with selection start 3 (after "Smi"). Backspace selects
                // from 2 to the end, leaving "Sm" unselected; delete selects from 3. Backspace at
                // 0 or 1, or delete at 0, leaves selectionStart below 1 and the field is cleared.
                int selectionStart = entryTextField.getSelectionStart();
                logger.debug(getPropertyLoggerKey() + "backspace/delete typed. Selection start: " + selectionStart);

                // select remaining text in the entryfield
                if (keyChar == CHAR_DELETE) {
                    // JTextComponent.select limits the end to the text length, so this selects
                    // through to the end of the text.
                    entryTextField.select(selectionStart, 9999);
                } else {
                    // move selection to left
                    selectionStart--;
                    entryTextField.select(selectionStart, 9999);
                }

                if (selectionStart < 1) {
                    logger.debug(getPropertyLoggerKey() + "clear field");
                    // if selectionstart ends up beyond start position, we have just deleted the string
                    // so make the property nil.
                    setCurrentValue(null);
                    entryTextField.setText("");
                    // Stops any running search so that late results cannot refill the list after
                    // the field is cleared.
                    if (previousModel != null) {
                        previousModel.stopSearchExecution();
                    }
                    e.consume();
                    saveData();
                    break;
                }

                // If the shortened text no longer qualifies for a search, the running search is
                // stopped, the list hidden and the remembered search text dropped; the event is
                // left unconsumed on this path.
                if (previousModel != null && !previousModel.isTextValidForClairvoyance(entryTextField.getSearchableText())) {
                    previousModel.stopSearchExecution();
                    displayList.setVisible(false);
                    lastSuccessfulSearchText = null;

                    break;
                }
                // Consumed, and the list is refreshed for the shorter unselected prefix.
                e.consume();
                updateList();
                break;

            default:
                logger.debug(getPropertyLoggerKey() + "key typed: " + (int) e.getKeyChar() + ", updating list now...");
                // Not consumed, so the text field inserts the character; updateList runs later
                // through invokeLater and therefore sees the inserted character.
                updateList();
        }
    }

    /**
     * loads the Data from CurrentValue into the View
     */
    @Override
    protected boolean loadData() {
        // The text is replaced only when the superclass reports success; the cast requires the
        // renderer installed by setCustomComponentListener.
        boolean updateSucceeded = super.loadData();
        if (updateSucceeded) {
            PersistentObject o = (PersistentObject) getCurrentValue();
            String proposedText = ((ClairvoyanceListRenderer) displayList.getCellRenderer()).formatString(o);
            logger.debug(getPropertyLoggerKey() + "loadData() - set text:" + proposedText);
            entryTextField.setText(proposedText);
            updateLinkIcon();
        }
        return updateSucceeded;
    }

    /* this maps mouse events to the field */
    public void mouseClicked(MouseEvent e) {
        // A click in the text field hides the list and selects from the caret to the end; a click
        // in the list picks the row under the pointer, hides the list and saves.
        if (getEditable()) {
            if (e.getSource() == entryTextField) {
                logger.debug(getPropertyLoggerKey() + "mouseClicked on text field");
                if (isVisible()) {
                    displayList.setVisible(false);
                }
                // select remaining text in the entryfield
                entryTextField.select(entryTextField.getCaretPosition(), 99999);

            } else if (e.getSource() == displayList) {
                logger.debug(getPropertyLoggerKey() + "mouseClicked on list");

                // locationToIndex gives -1 when the list model is empty.
                int index = displayList.locationToIndex(e.getPoint());
                displayList.setSelectedIndex(index);
                displayList.setVisible(false);

                saveData();
            }
        }
    }

    /**
     * Required by MouseListener; only clicks are handled.
     */
    public void mouseEntered(MouseEvent event) {

    }

    public void mouseExited(MouseEvent event) {

    }

    public void mousePressed(MouseEvent event) {

    }

    public void mouseReleased(MouseEvent event) {

    }

    @Override
    public boolean requestFocusInWindow() {
        // Only logs and returns false; requestFocusNow is the call that moves focus into the text
        // field.
        logger.debug(getPropertyLoggerKey() + "requestFocusInWindow");
        return false;
    }

    public boolean requestFocusNow() {
        logger.debug(getPropertyLoggerKey() + "requestFocusNow");

        return entryTextField.requestFocusInWindow();
    }

    @Override
    protected void saveData(Object newValue) {
        logger.debug(getPropertyLoggerKey() + " saving :" + newValue);
        super.saveData(newValue);
    }

    @Override
    public void setCustomComponentListener(CustomComponentListener listener) {
        // Falls back to the listener's expression for this property key when none is set, then
        // throws IllegalStateException if the record class or display property key is missing. By
        // that point the listener is already registered with the superclass.
        logger.debug(getPropertyLoggerKey() + "setCustomComponentListener " + listener);
        super.setCustomComponentListener(listener);
        if (getExpression() == null) {
            setExpression(getCustomComponentListener().getExpressionForKey(getPropertyKey()));
        }
        if (getRecordClass() == null) {
            throw new IllegalStateException("the clairvoyance (property " + getPropertyKey()
                    + ") has to be initialised with the object class (see setObject_class())");
        }
        if (getDisplayFieldPropertyKey() == null) {
            throw new IllegalStateException("the clairvoyance (property " + getPropertyKey()
                    + ") has to be initialised with the object property key (see getObject_cayennePropertyKey())");
        }

        // A null model class makes updateList create a plain ClairvoyanceListModel; a null
        // renderer class installs the default renderer.
        setListModelClass(listener.getClairvoyanceListModelForKey(getPropertyKey(), getRecordClass()));
        setListRendererClass(listener.getClairvoyanceListRendererForKey(getPropertyKey(), getRecordClass()));
        if (listRendererClass != null) {
            try {
                Constructor constructor = listRendererClass.getConstructor(ClairvoyanceField.class, String.class);
                // The renderer is built by reflection; on failure the warning is logged and the
                // list keeps whatever renderer it had.
                displayList.setCellRenderer((ListCellRenderer) constructor.newInstance(this, getDisplayFieldPropertyKey()));
            } catch (Exception e) {
                logger.warn("setting list renderer for clairvoyance failed", e);
            }
        } else {
            displayList.setCellRenderer(new ClairvoyanceListRenderer(this, getDisplayFieldPropertyKey()));
        }
    }

    public void setPrefetches(String[] prefetches) {
        this.prefetches = prefetches;
    }

    public String[] getPrefetches() {
        return prefetches;
    }

    @Override
    public void setValidation(ValidationFailure failure) {
        // Returns early when old and new failures are both null or are equal.
        if (failure == null && this.currentValidationFailure == null) { // nothing to do
            return;
        }
        if (failure == null || !failure.equals(this.currentValidationFailure)) {
            // setLookState runs first because it overwrites the background, which the validation
            // colours below must replace.
            setLookState(getEditable(), isEnabled());
            currentValidationFailure = failure;
            // A non-null failure must have a non-null description, since it is trimmed here. A
            // null, blank or read-only failure falls to the valid state with a white background.
            if (getEditable() && failure != null && !failure.getDescription().trim().equals("")) {
                label.setValidation(failure);
                entryTextField.setToolTipText(failure.getDescription().trim());
                if (failure instanceof ValidationWarning) {
                    entryTextField.setValidationState(ClairvoyanceTextField.VALIDATION_WARN);
                } else {
                    entryTextField.setValidationState(ClairvoyanceTextField.VALIDATION_ERROR);
                }

                entryTextField.setBackground(failure instanceof ValidationWarning ? StyleManager.VALIDATION_WARNING_COLOR : StyleManager.VALIDATION_ERROR_COLOR);
            } else {
                label.setValidation(null);
                entryTextField.setValidationState(ClairvoyanceTextField.VALIDATION_VALID);
                entryTextField.setToolTipText(null);
                entryTextField.setBackground(Color.WHITE);
            }
            repaint();
        }
    }

    /**
     * sets the current value for the component but does NOT automatically
     * call save data.
     *
     * @param value the value to set the currentValue to.
     */
    @Override
    protected void setCurrentValue(Object value) {
        // Compares by identity, so setting the instance already held does nothing, not even a
        // refresh of the text.
        if (value != getCurrentValue()) {
            if (value == null) {
                entryTextField.setText("");
            } else if (value instanceof ClairvoyanceNewObjectPlaceholder) {
                // A placeholder records the text before the selection start. Example: "Smithers"
                // with "hers" selected from 4 gives "Smit"; with selection start 0 the whole text
                // is kept.
                String enteredText = entryTextField.getText();

                if (enteredText != null && enteredText.length() > 0) {
                    if (entryTextField.getSelectionStart() > 0) {
                        enteredText = enteredText.substring(0, entryTextField.getSelectionStart());
                    }
                }
                ((ClairvoyanceNewObjectPlaceholder) value).setEnteredValue(enteredText);

            } else {
                // The renderer's text replaces the field's text and the old selection start is
                // restored, so the typed prefix keeps its position.
                int cursorPosition = entryTextField.getSelectionStart();
                ClairvoyanceListRenderer renderer = (ClairvoyanceListRenderer) displayList
                        .getCellRenderer();
                entryTextField.setText(renderer.formatString(value));
                entryTextField.setSelectionStart(cursorPosition);
            }
            super.setCurrentValue(value);
        }
    }

    protected void updateList() {
        // Runs on the event thread after the current key event has been handled, so the text field
        // already holds the new text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logger.debug(getPropertyLoggerKey() + "updatelist. Search string: " + entryTextField.getText());
                String searchableText = entryTextField.getSearchableText();
                if (previousModel != null) {
                    // When the text does not qualify for the previous model, that search is
                    // stopped and the list left as it is.
                    if (!previousModel.isTextValidForClairvoyance(searchableText)) {
                        // stop search, but don't change list - these are probably intermediate renders where user is typing
                        // and no change has happened yet that requires further search.
                        previousModel.stopSearchExecution();
                        return;
                    }
                    previousModel.stopSearchExecution();
                }
                if (listModelClass != null) {
                    try {
                        // A custom model class must offer a (String, ClairvoyanceField)
                        // constructor; on failure the warning is logged.
                        Constructor constructor = listModelClass.getConstructor(String.class, ClairvoyanceField.class);
                        previousModel = (ClairvoyanceListModel<T>) constructor.newInstance(searchableText, ClairvoyanceField.this);
                    } catch (Exception e) {
                        logger.warn("creating a clairvoyance list modelfailed", e);
                    }
                } else {
                    previousModel = new ClairvoyanceListModel<T>(searchableText, ClairvoyanceField.this);
                }

                // The new model decides whether the text qualifies; if it does not, no search
                // thread is started.
                if (!previousModel.isTextValidForClairvoyance(searchableText)) {
                    return;
                }

                // Registers the field returned by thisComponent() for the search start, completion
                // and termination callbacks that drive the progress indicator.
                previousModel.addThreadedSearchListener((ClairvoyanceField) ClairvoyanceField.this.thisComponent());
                if (searchForNewObjects) {
                    previousModel.addContextToSearchIn(getCustomComponentListener()
                            .getContext());
                }
                // Each search runs on a new thread named "clairvoyance"; the previous model was
                // stopped above before this one starts.
                new Thread(previousModel, "clairvoyance").start();
            }
        });
    }

    /**
     * method is called from the superclass upon receiving a custom event.
     * manages lists which are passed around
     */
    @Override
    public void dispatchEvent(CustomPropertyChangeEvent theEvent) {

        /* this receives exclusion objects and adds/removes them from the exclusion list */
        if (theEvent.getPropertyKey().equals(getPropertyKey())) {
            // Events with this field's property key are handled here as exclusion list edits and
            // are not passed to the superclass; other ids with this key are dropped.
            if (EXCLUDE_LIST_RESET.equals(theEvent.getId())) {
                exclusionList.clear();
            } else if (EXCLUDE_LIST_ADD.equals(theEvent.getId())) {
                exclusionList.add((T) theEvent.getValue());
            } else if (EXCLUDE_LIST_REMOVE.equals(theEvent.getId())) {
                exclusionList.remove(theEvent.getValue());
            } else if (EXCLUDE_LIST_SET.equals(theEvent.getId())) {
                // SET expects a List value and adds its items to the entries already present
                // without clearing them.
                exclusionList.addAll((List<T>) theEvent.getValue());
            }
        } else {// this is the normal case where events are passed on to the superclass
            super.dispatchEvent(theEvent);
        }
    }

    /**
     * method is called from the superclass upon receiving a validation event
     */
    @Override
    public void dispatchEvent(ValidationChangeEvent theEvent) {
        // A failure under the display property key takes precedence over one under the property
        // key; when neither exists, setValidation(null) clears any failure shown.
        if (theEvent.getValue() instanceof ValidationResult && getDisplayFieldPropertyKey() != null) {
            ValidationResult result = (ValidationResult) theEvent.getValue();
            ValidationFailure failure = result.getIshFailureForKey(getDisplayFieldPropertyKey());
            if (failure == null) {
                failure = result.getIshFailureForKey(getPropertyKey());
            }
            setValidation(failure);
        }
    }

    /**
     * this method initialises the layout of the component
     */
    private void initComponents() {
        // One column, with each add on a new row: the text field in a fill row, then the label in
        // a growing row with no gap between; the outer gaps come from
        // StyleManager.componentInsets.
        setLayout(new MigLayout("wrap 1", StyleManager.componentInsets.left + "[grow, fill]" + StyleManager.componentInsets.right,
                StyleManager.componentInsets.top + "[fill]0[grow, fill]" + StyleManager.componentInsets.bottom));
        // The container itself never takes focus; isFocusable is also overridden to return false.
        setFocusable(false);
        setDoubleBuffered(true);

        entryTextField.setText("");
        entryTextField.setFont(StyleManager.EntryFieldFont);

        label.setBackground(new Color(0, 80, 0));
        label.setFocusable(false);
        add(entryTextField);
        add(label);
    }

    public boolean isShowLinkIcon() {
        return showLinkIcon;
    }

    public void setShowLinkIcon(boolean showLinkIcon) {
        this.showLinkIcon = showLinkIcon;
    }

    public boolean isAllowDrop() {
        return allowDrop;
    }

    public void setAllowDrop(boolean allowDrop) {
        this.allowDrop = allowDrop;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    @Override
    public void setEditable(boolean editable) {
        logger.debug(getPropertyLoggerKey() + "setting editable:" + editable);

        super.setEditable(editable);
        // The text field's editability follows the component's, and the look is refreshed to
        // match.
        entryTextField.setEditable(editable);
        setLookState(editable, isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        entryTextField.setEnabled(enabled);
        entryTextField.setFocusable(enabled);

        // The label is enabled only when it has text; setLabelText does not recompute this, so it
        // is set from the label text current at this call.
        label.setEnabled(enabled && getLabelText() != null && getLabelText().length() != 0);
        // A disabled field always gets the disabled look, whatever the editable flag.
        setLookState(enabled ? getEditable() : false, enabled);
    }

    /**
     * Picks one of three looks: disabled (light grey text, empty border with the original insets,
     * translucent white, not focusable), editable (black text, original border and background) or
     * read-only (black text, empty border, translucent white).
     */
    private void setLookState(boolean editable, boolean enabled) {
        Color foreground;
        Border proposedBorder;
        Color newBackground;
        boolean focusability = true;
        if (logger.isDebugEnabled()) {
            logger.debug(getPropertyLoggerKey() + "setting Lookstate- editable: " + editable + ", enabled: " + enabled
                    + ", validation: " + entryTextField.getValidationState());
        }
        if (!enabled) {
            foreground = Color.LIGHT_GRAY;
            // An EmptyBorder with the original insets keeps the text in the same place when the
            // visible border is removed.
            proposedBorder = new EmptyBorder(border.getBorderInsets(this));
            newBackground = new Color(255, 255, 255, 180);
            focusability = false;
        } else if (editable) {
            foreground = Color.BLACK;
            proposedBorder = border;
            newBackground = new Color(bgcolor.getRed(), bgcolor.getGreen(), bgcolor.getBlue(), bgcolor.getAlpha());
        } else {
            foreground = Color.BLACK;
            proposedBorder = new EmptyBorder(border.getBorderInsets(this));
            newBackground = new Color(255, 255, 255, 180);
        }
        entryTextField.setForeground(foreground);
        entryTextField.setBackground(newBackground);
        entryTextField.setBorder(proposedBorder);
        updateLinkIcon();
        setFocusable(focusability);
    }

    public void updateLinkIcon() {
        // The link icon shows only when there is a value, showLinkIcon is on and
        // ControllerFactory.EDIT_CONTROLLERS has an entry for the record class.
        entryTextField.setShowLink(getCurrentValue() != null
                && showLinkIcon
                && ControllerFactory.EDIT_CONTROLLERS.get(recordClass) != null);
    }

    /**
     * Defaults to 2; this class does not read it, it is read through this getter.
     */
    public int getCharsBeforeListShown() {
        return charsBeforeListShown;
    }

    public void setCharsBeforeListShown(int charsBeforeListShown) {
        this.charsBeforeListShown = charsBeforeListShown;
    }

    public Class<T> getRecordClass() {
        return recordClass;
    }

    public String getDisplayFieldPropertyKey() {
        return displayFieldPropertyKey;
    }

    public void setDisplayFieldPropertyKey(String displayFieldPropertyKey) {
        this.displayFieldPropertyKey = displayFieldPropertyKey;
    }

    @Override
    public void setLabelText(String labelText) {
        label.setText(labelText);
        logger.debug(getPropertyLoggerKey() + "setLabelText: " + labelText);
        // The label is hidden for null or empty text and shown otherwise.
        if (labelText == null || labelText.length() == 0) {
            label.setVisible(false);
        } else {
            label.setVisible(true);
        }
    }

    public String getLabelText() {
        return label.getText();
    }

    @Override
    public void setToolTipText(String toolTipText) {
        // Tooltips go to the text field, which setValidation also writes, so a validation message
        // replaces a tooltip set here.
        if (entryTextField != null) {
            entryTextField.setToolTipText(toolTipText);
        }
    }

    public void addAdditionalDropClass(Class<? extends PersistentObject> dropClass, String dropObjectPropertyKey) {
        // Entries are keyed by exact class; registering a class again replaces its property key.
        additionalDropClasses.put(dropClass, dropObjectPropertyKey);
    }

    public Map<Class<? extends PersistentObject>, String> getAdditionalDropClasses() {
        return additionalDropClasses;
    }

    public boolean isAllowsRecordCreation() {
        return allowsRecordCreation;
    }

    public void setAllowsRecordCreation(boolean allowsRecordCreation) {
        this.allowsRecordCreation = allowsRecordCreation;
    }

    @Override
    public boolean isFocusable() {
        // Always reports not focusable, so focus traversal passes over the container; focus
        // reaches the text field through requestFocusNow or requestFocusInWindow(boolean).
        return false;
    }

    public void oneRecordFound() {
        // Takes the first row as the choice, hides the list and saves it.
        displayList.setSelectedIndex(0);
        displayList.setVisible(false);
        saveData();
    }

    public void setProgressIndicatorVisible(boolean visible) {
        // Progress is drawn inside the text field.
        entryTextField.setShowAnimatedProgress(visible);
    }

    public ClairvoyanceDisplayList<T> getDisplayList() {
        return displayList;
    }

    /**
     * Search start shows the progress indicator; completion and termination hide it again.
     */
    public void searchStarted(ThreadedSearchEvent e) {
        setProgressIndicatorVisible(true);
    }

    public void searchCompleted(ThreadedSearchEvent e) {
        setProgressIndicatorVisible(false);
    }

    public void searchTerminated(ThreadedSearchEvent e) {
        setProgressIndicatorVisible(false);
    }

    public void setLastSuccessfulSearchText(String searchText) {
        lastSuccessfulSearchText = searchText;
    }

    public String getLastSuccessfulSearchText() {
        return lastSuccessfulSearchText;
    }

    /**
     * Passes straight through to the field read by updateList.
     */
    public void setSearchForNewObjects(boolean newObjectsOnly) {
        searchForNewObjects = newObjectsOnly;
    }

    public boolean getSearchForNewObjects() {
        return searchForNewObjects;
    }

    /**
     * Set from the listener in setCustomComponentListener; null makes updateList fall back to
     * ClairvoyanceListModel.
     */
    public void setListModelClass(Class<? extends ClairvoyanceListModel> modelClass) {
        listModelClass = modelClass;
    }

    public void setListRendererClass(Class<? extends ClairvoyanceListRenderer> rendererClass) {
        listRendererClass = rendererClass;
    }
}
