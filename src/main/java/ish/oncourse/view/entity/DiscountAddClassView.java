/*
 * Builds a dialog for choosing which classes to add to a discount: three radio buttons sharing the
 * "add_classes" key choose by course, by class code range or all current and pending classes, and
 * Cancel and Add buttons carry their own keys. Components are placed in a three-column MigLayout.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * Classes to be added dialog.
 *
 */
public class DiscountAddClassView extends ViewPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * 
	 * @param aController An onCourse ViewController.
	 */
	public DiscountAddClassView(ViewController aController)
	{
		super(aController);
		
		initComponents();
	}
	
	/**
	 * Initialise components in this view.
	 */
	private void initComponents()
	{
		Label introText = new Label();
		introText.setText("Add all classes to this discount matching...");
		introText.setFont(StyleManager.SubHeadFont);
		
		Button cancel = new Button();
		cancel.setLabelText("Cancel");
		cancel.setPropertyKey("add_class_cancel");
		
		Button add = new Button();
		add.setLabelText("Add");
		add.setPropertyKey("add_class_add");
		
		// courseField and courseName both use the "course" key, one showing the course code and
		// the other the course name.
		ClairvoyanceField courseField = new ClairvoyanceField<Course>(Course.class);
		courseField.setLabelText("Code");
		courseField.setDisplayFieldPropertyKey("code");
		courseField.setPropertyKey("course");
		
		ClairvoyanceField classCode1 = new ClairvoyanceField<Course>(Course.class);
		classCode1.setLabelText(null);
		classCode1.setDisplayFieldPropertyKey("code");
		classCode1.setPropertyKey("cclass_code1");
		
		ClairvoyanceField courseName = new ClairvoyanceField<Course>(Course.class);
		courseName.setLabelText("Name");
		courseName.setDisplayFieldPropertyKey("name"); // double binding
		courseName.setPropertyKey("course");
		
		RadioButton addCourse = new RadioButton();
		RadioButton addClass = new RadioButton();
		RadioButton addAll = new RadioButton();
		
		addCourse.setLabelText("Course");
		addCourse.setPropertyKey("add_classes");
		// Each radio carries a distinct selected value under the shared "add_classes" key.
		addCourse.setSelectedValue("add_classes_course");
		
		addClass.setLabelText("Class code");
		addClass.setPropertyKey("add_classes");
		addClass.setSelectedValue("add_classes_class");
		
		addAll.setLabelText("All current and pending classes");
		addAll.setPropertyKey("add_classes");
		addAll.setSelectedValue("add_classes_all");
		
		ComboBox classCode2 = new ComboBox();
		classCode2.setLabelText(null);
		classCode2.setPropertyKey("cclass_code2");
		
		JLabel dashLabel = new JLabel();
		dashLabel.setText("-");
		
		// The 0 between the second and third column brackets removes the gap between those
		// columns.
		setLayout(new MigLayout("wrap 3", "[grow,fill][grow,fill]0[grow,fill]", "[][][][]"));

		add(introText, "span 3, grow");
		
		add(addCourse);
		add(courseField, "gapright 16");
		add(courseName);

		add(addClass);
		// split 2 puts classCode1 and the dash together in the second cell, so classCode2 falls in
		// the third; the row reads radio, code and dash, then second code.
		add(classCode1, "split 2, grow, gapright 0, gaptop 5");
		add(dashLabel, "w 10!, gapright 3, gapleft 3");
		add(classCode2, "gapleft 0");
		
		add(addAll, "span 3");
		
		// The empty panel fills the first cell of the last row, pushing Cancel and Add into
		// columns two and three.
		add(new JPanel());
		add(cancel);
		add(add);
	}
}
