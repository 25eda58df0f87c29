/*
 * Builds a fixed-height Swing form for a qualification record, with fields grouped under an
 * "AVETMISS data" heading and an "Internal options" heading. The constructor hands the controller
 * to ViewPanel, logs at debug level, then calls initComponents. initComponents creates every
 * widget, gives each a label and a property key, and places them with a swing-layout GroupLayout.
 * Most fields are made read-only; only nominal hours and the "Is offered" check box get no
 * setEditable(false) call.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.QualificationEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class QualificationEditView extends ViewPanel {
	
	/**
	 * Class-wide log4j logger; in this class it is used only for the debug message at
	 * construction.
	 */
	private static final Logger logger = Logger.getLogger( QualificationEditView.class );
	private static final long serialVersionUID = 1L;
    private CheckBox isOfferedCheckBox;
    private Label internalOptionsLabel;
    private Label avetmissDataLabel;
    private TextFieldWithLabel levelField;
    private TextFieldWithLabel nominalHoursField;
    private TextFieldWithLabel fieldOfEducationField;
    private TextFieldWithLabel reviewDateField;
    private TextFieldWithLabel nationalCodeField;
    private TextFieldWithLabel anzscoField;
    private TextFieldWithLabel titleField;

    /**
     * The controller goes to the ViewPanel constructor first, so the superclass has finished its
     * own setup before any widget is created.
     */
    public QualificationEditView(QualificationEditController controller) {
    	super(controller);
    	logger.debug("init");
        initComponents();
    }

    private void initComponents() {
    	
        levelField = new TextFieldWithLabel();
        fieldOfEducationField = new TextFieldWithLabel();
        nominalHoursField = new TextFieldWithLabel();
        reviewDateField = new TextFieldWithLabel();
        isOfferedCheckBox = new CheckBox();
        titleField = new TextFieldWithLabel();
        avetmissDataLabel = new Label();
        internalOptionsLabel = new Label();
        nationalCodeField = new TextFieldWithLabel();
        anzscoField = new TextFieldWithLabel();

        // Minimum, preferred and maximum heights are all 259, so the panel never changes height;
        // only its width may vary, from 515 to 3200 pixels.
        setMaximumSize(new java.awt.Dimension(3200, 259));
        setMinimumSize(new java.awt.Dimension(515, 259));
        setPreferredSize(new java.awt.Dimension(515, 259));

        // Level is the first of six fields set read-only here; the others are field of education,
        // review date, title, national code and ANZSCO.
        levelField.setEditable(false);
        levelField.setLabelText("Level");
        levelField.setPropertyKey("level");

        fieldOfEducationField.setEditable(false);
        fieldOfEducationField.setLabelText("Field of education");
        fieldOfEducationField.setPropertyKey("fieldOfEducation");

        // Nominal hours gets no setEditable(false), so it keeps whatever editable state a new
        // TextFieldWithLabel starts with.
        nominalHoursField.setLabelText("Nominal hours");
        nominalHoursField.setPropertyKey("nominalHours");

        reviewDateField.setBackground(new java.awt.Color(255, 255, 255));
        reviewDateField.setEditable(false);
        reviewDateField.setLabelText("Review date");
        reviewDateField.setPropertyKey("reviewDate");

        isOfferedCheckBox.setBackground(new java.awt.Color(153, 153, 153));
        isOfferedCheckBox.setLabelText("Is offered");
        isOfferedCheckBox.setPropertyKey("isOffered");

        titleField.setEditable(false);
        titleField.setLabelText("Title");
        titleField.setPropertyKey("title");

        // Heading for the AVETMISS fields; it shares StyleManager.SubHeadFont with the internal
        // options heading.
        avetmissDataLabel.setText("AVETMISS data");
        
        avetmissDataLabel.setFont(StyleManager.SubHeadFont);

        internalOptionsLabel.setText("Internal options");
        internalOptionsLabel.setFont(StyleManager.SubHeadFont);

        nationalCodeField.setEditable(false);
        nationalCodeField.setLabelText("National code");
        nationalCodeField.setPropertyKey("nationalCode");

        anzscoField.setEditable(false);
        anzscoField.setLabelText("ANZSCO");
        anzscoField.setPropertyKey("anzsco");

        GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, national code and ANZSCO line up on one left edge, then 8 pixels, then
		// field of education, with level spanning that same column. The false flag keeps the
		// column at its preferred width, so children with an unbounded maximum are sized to it
		// rather than growing past it. 8 pixels further right, nominal hours is fixed at 93 pixels
		// and title starts at 298 and may grow. The AVETMISS heading, internal options heading and
		// check box have fixed widths of 485, 205 and 114 pixels.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING, false)
							.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
									.add(anzscoField, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
									.add(GroupLayout.TRAILING, nationalCodeField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(8, 8, 8)
								.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
									.add(fieldOfEducationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.add(levelField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.add(8, 8, 8)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(nominalHoursField, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
							.add(titleField, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)))
					.add(internalOptionsLabel, GroupLayout.PREFERRED_SIZE, 205, GroupLayout.PREFERRED_SIZE)
					.add(layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.RELATED)
						.add(isOfferedCheckBox, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
					.add(avetmissDataLabel, GroupLayout.PREFERRED_SIZE, 485, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(reviewDateField, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// Rows run top to bottom: AVETMISS heading; level beside title; national code, field of
		// education and nominal hours aligned on their bottom edges; ANZSCO; a 27-pixel gap; then
		// review date beside the internal options heading, 11 pixels, the check box and 34 pixels
		// of space. These fixed gaps of 27, 11 and 34 pixels all count against the panel's fixed
		// 259-pixel height.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(avetmissDataLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(levelField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(titleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(nationalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(fieldOfEducationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(nominalHoursField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(anzscoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.add(27, 27, 27)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(reviewDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(internalOptionsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(11, 11, 11)
						.add(isOfferedCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(34, 34, 34))))
		);
    }
}
