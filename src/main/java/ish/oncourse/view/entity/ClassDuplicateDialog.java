/*
 * Builds the panel for duplicating a class. It holds a wrapped message, a sentence made of three
 * labels and two text fields for shifting dates by a number of days or to a new start date, and
 * three checkboxes for copying tutors, discounts and costs. Each input gets a property key naming
 * the controller value it shows. The constructor builds every component first and only then hides
 * the date-shift row when asked.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ClassDuplicateController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ClassDuplicateDialog extends ViewPanel {
    private static final long serialVersionUID = 1L;
    private JPanel jPanel1;
    private LabelComponent messageLabel;
    private Label label1;
    private Label label2;
    private Label label3;
    private TextFieldWithLabel advanceDays;
    private TextFieldWithLabel newStartDate;
    private CheckBox copyTutor;
    private CheckBox applyDiscounts;
    private CheckBox copyCosts;

    /**
     * When hideAdvanceFields is true, the three sentence labels and both date-shift fields are
     * hidden, while the message and the three checkboxes stay visible. The hiding must follow
     * initComponents, because before it runs the fields are still null and setVisible would throw
     * a NullPointerException.
     */
    public ClassDuplicateDialog(ClassDuplicateController controller, boolean hideAdvanceFields) {
        super(controller);
        this.initComponents();
        if (hideAdvanceFields) {
            this.label1.setVisible(false);
            this.label2.setVisible(false);
            this.label3.setVisible(false);
            this.advanceDays.setVisible(false);
            this.newStartDate.setVisible(false);
        }
    }

    private void initComponents() {
        this.messageLabel = new LabelComponent();
        this.label1 = new Label();
        this.label2 = new Label();
        this.label3 = new Label();
        this.advanceDays = new TextFieldWithLabel();
        this.newStartDate = new TextFieldWithLabel();
        this.copyTutor = new CheckBox();
        this.applyDiscounts = new CheckBox();
        this.copyCosts = new CheckBox();
        this.applyDiscounts.setPropertyKey("apply_discounts");
        this.applyDiscounts.setLabelText("Apply the same discounts to the new class and sessions");
        this.copyTutor.setPropertyKey("copy_tutors");
        this.copyTutor.setLabelText("Assign the same tutors to the new class and sessions");
        this.copyCosts.setPropertyKey("copy_costs");
        this.copyCosts.setLabelText("Assign the same costs to the new class");
        this.messageLabel.setPropertyKey("message");
        this.messageLabel.setWrap(true);
        this.messageLabel.setFont(StyleManager.EntryFieldFont);
        this.label1.setText("<HTML>Advance all classes by  </HTML>");
        this.label1.setFont(StyleManager.EntryFieldFont);
        this.label1.setOpaque(true);
        this.label1.setRequestFocusEnabled(false);
        this.label2.setText("<HTML>days, so that the earliest </HTML>");
        this.label2.setFont(StyleManager.EntryFieldFont);
        this.label2.setOpaque(true);
        this.label2.setRequestFocusEnabled(false);
        this.label3.setText("<HTML>class starts on </HTML>");
        this.label3.setFont(StyleManager.EntryFieldFont);
        this.label3.setOpaque(true);
        this.label3.setRequestFocusEnabled(false);
        // A null label text leaves the field without a caption of its own, so the surrounding
        // label1 and label2 supply its wording.
        this.advanceDays.setLabelText(null);
        this.advanceDays.setPropertyKey("advance_days");
        this.newStartDate.setLabelText(null);
        this.newStartDate.setPropertyKey("new_start_date");
        // The layout has four columns and wraps after every fourth cell, with a 40 px left gap and
        // a push after the last column. The message row has 20 px above and below it, and a
        // trailing push row keeps the content at the top.
        this.setLayout(new MigLayout("wrap 4", "40[][][][]push", "20[]20[][][][][]push"));
        this.add(this.messageLabel, "span 4, grow, align left");
        // The cells read as one sentence: label1 (fixed 130 px, two columns), then advanceDays (50
        // px), then label2 (160 px), then a wrap. The next row holds label3 (90 px) and
        // newStartDate spanning the remaining three columns. A "!" fixes the minimum, preferred
        // and maximum width together.
        this.add(this.label1, "w 130!, span 2");
        this.add(this.advanceDays, "w 50!");
        this.add(this.label2, "w 160!, wrap");
        this.add(this.label3, "w 90!");
        this.add(this.newStartDate, "w 160!, span 3,  wrap");
        // Each checkbox spans all four columns, so it sits alone on its row and grows to the full
        // width.
        this.add(this.copyTutor, "span 4, grow");
        this.add(this.applyDiscounts, "span 4, grow");
        this.add(this.copyCosts, "span 4, grow");
    }
}
