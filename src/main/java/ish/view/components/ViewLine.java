/*
 * Represents one row of the edit area as a panel holding a validation icon, a delete button, a
 * content panel and a panel of nested child rows, each created in the constructor and reached
 * through getters or addChildLine and removeChildLine. Every row is kept in one static registry,
 * so a click on any row's content panel or validation icon highlights that row and clears the
 * highlight on all others, and getHighlightedLine can find the selected row. Hover and selection
 * flags drive the rounded background painted by the inner content panel, and setValidationMessage
 * shows or hides the icon from the controller's record and a validation result.
 */
package ish.view.components;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.validation.ValidationResult;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * A container class for a single line of information as used in the edit area. Contains a field for a validation warning, a
 * component for the information and a button to delete this line of information.
 */
public class ViewLine extends ViewPanel implements MouseListener {

	private static final long			serialVersionUID	= 1L;
	private static final Logger			logger				= Logger.getLogger(ViewLine.class);
	public static final String			ADD_BUTTON			= "add_button";
	public static final String			DELETE_BUTTON		= "add_button";
	private static final ImageIcon		DELETE_ICON			= ResourcesUtil.imageIcon("/resources/images/cross.png");
	private static final ImageIcon		DELETE_ICON_HOVER	= ResourcesUtil.imageIcon("/resources/images/cross_hover.png");
	private static final ImageIcon		VALIDATION_ICON		= ResourcesUtil.imageIcon("/resources/images/validation_error.png");

	/**
	 * Changed only through setisHighlighted; while true, mouse enter and exit events leave the
	 * hover flag alone, so the selected colour is not replaced by the hover colour.
	 */
	private boolean						isHighlighted		= false;
	/**
	 * Set by mouse enter and exit or by setDropHighlight, and cleared whenever setisHighlighted
	 * changes the row.
	 */
	private boolean						isHover				= false;
	
	/**
	 * Every constructed line is added here, removed when it leaves the component hierarchy and
	 * added again when it returns. Click handling and getHighlightedLine walk these lines.
	 */
	private static final List<ViewLine>	allViewLines		= new ArrayList<ViewLine>();

	/**
	 * Background colours for the content panel; the selected colour wins over the hover colour
	 * when both flags are set.
	 */
	private static final Color			hoverColour			= new Color(220, 220, 240);
	private static final Color			selectColour		= new Color(190, 190, 220);
	private static final Color			dropHighlightColour	= new Color(170, 170, 200);


	protected Label				validationIcon;
	protected ish.view.components.Button				deleteButton;
	JPanel						childrenPanel		= new JPanel();
	JPanel						myPanel				= new MyPanel();

	public ViewLine(ViewController vc) {
		// Defaults to the indented layout for child rows.
		this(vc, true);
	}

	public ViewLine(ViewController vc, boolean insets) {
		super(vc);

		this.setFocusable(false);

		// Registered at construction, before the row is shown; addNotify checks membership, so
		// showing it does not add it twice.
		ViewLine.allViewLines.add(this);

		validationIcon = new Label();
		validationIcon.setIcon(VALIDATION_ICON);
		validationIcon.setText(null);

		// Clicks and hover on the icon drive highlighting just like clicks and hover on the
		// content panel.
		validationIcon.addMouseListener(this);
		validationIcon.setFocusable(false);

		deleteButton = new DeleteButton();
		deleteButton.setIcon(DELETE_ICON);
		deleteButton.setLabelText(null);
		deleteButton.setPropertyKey(ViewLine.ADD_BUTTON);

		deleteButton.setBorderPainted(false);
		deleteButton.setContentAreaFilled(false);
		deleteButton.setName("REMOVE");

		deleteButton.setFocusable(false);

		String childrenLayoutConstraints;
		int edgesPadding = 10;
		// The outer layout is a single column that fills the width with zero gaps.
		setLayout(new MigLayout("wrap 1", "0[fill, grow]0", "0[]0"));
		// With insets the children column starts 10 pixels in, so nested rows appear indented
		// under their parent; without it, "wrap 1000" keeps up to 1000 children in one row before
		// wrapping.
		if (insets) {
			childrenLayoutConstraints = "wrap 1, insets 0";
			childrenPanel.setLayout(new MigLayout(childrenLayoutConstraints, edgesPadding + "[fill, grow]0", "0[]0"));
		} else {
			childrenLayoutConstraints = "wrap 1000";
			childrenPanel.setLayout(new MigLayout(childrenLayoutConstraints));
		}
		childrenPanel.setFocusable(false);
		
		myPanel.setOpaque(false);
		myPanel.addMouseListener(this);
		myPanel.setFocusable(false);

	}

	public void setValidationMessage(ValidationResult validationResult) {

		// Assumes the row's controller is an EditController; any other controller makes this cast
		// throw.
		final EditController vc = (EditController) getViewController();

		// A row with no record is always flagged with an entry prompt, whatever the validation
		// result, including null.
		if (vc.getRecord() == null) {
			validationIcon.setVisible(true);
			validationIcon.setToolTipText("Enter some information for this row.");
			return;
		}

		if (validationResult == null) {
			validationIcon.setVisible(false);
			return;
		}

		// Only the first failure whose source class matches the record's class is shown; failures
		// for other classes are skipped, and if none match the icon is hidden.
		for (ValidationFailure validationFailure : validationResult.getFailures()) {

			// if the record is gone, show the line as if no object has been
			// selected and prompt to select one.
			if (vc.getRecord() == null) {
				validationIcon.setVisible(true);
				validationIcon.setToolTipText("Please select contact");
			} else if (recordMatchValidation(validationFailure)) {
				validationIcon.setVisible(true);
				validationIcon.setToolTipText(validationFailure.getDescription());
				return;
			}
		}
		validationIcon.setVisible(false);
	}

	/**
	 * compare the class of failure object and class of record
	 * 
	 * @param validationFailure
	 * @return true if they match otherwise false;
	 */
	protected boolean recordMatchValidation(ValidationFailure validationFailure) {

		EditController vc = (EditController) getViewController();
		// Exact class identity: a failure whose source is an instance of a subclass of the
		// record's class does not match.
		return validationFailure.getSource().getClass() == vc.getRecord().getClass();
	}

	public void addChildLine(ViewLine childLine) {
		if (childLine != null) {
			childrenPanel.add(childLine);
			// Revalidating lays the panel out again so the new child takes its place at once.
			childrenPanel.revalidate();
		}
	}

	public void removeChildLine(ViewLine childLine) {
		if (this.childrenPanel != null && childLine != null) {
			this.childrenPanel.remove(childLine);
			childrenPanel.revalidate();
		}
	}

	public JPanel getMyContent() {
		return myPanel;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The constructor has already registered the row, so this only re-adds rows dropped by an
		// earlier removeNotify.
		if (!ViewLine.allViewLines.contains(this)) {
			ViewLine.allViewLines.add(this);
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Rows outside the component hierarchy no longer take part in click handling or
		// getHighlightedLine.
		ViewLine.allViewLines.remove(this);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Single selection across all registered rows: only the row that received the click ends
		// up highlighted.
		for (ViewLine vl : ViewLine.allViewLines) {
			vl.setisHighlighted(vl == this);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		if (!isHighlighted) {
			isHover = true;
			repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if (!isHighlighted) {
			isHover = false;
			repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	public void setisHighlighted(boolean b) {
		// Also runs when the flag is unchanged but hover is set, so clearing the highlight on the
		// other rows after a click also clears any leftover hover background.
		if (isHighlighted != b || isHover) {
			isHighlighted = b;
			isHover = false;
			repaint();
		}
	}

	public void setDropHighlight(boolean b) {
		// Reuses the hover flag for drop feedback regardless of the highlight, so a highlighted
		// row keeps its selected colour while it is a drop target.
		isHover = b;
		repaint();
	}

	public boolean getIsHighlighted() {
		return isHighlighted;
	}

	public static ViewLine getHighlightedLine() {
		// Returns the first highlighted row in registry order, or null when none is highlighted.
		for (ViewLine line : allViewLines) {
			if (line.getIsHighlighted())
				return line;
		}
		return null;
	}

	private class MyPanel extends JPanel {

		private static final long	serialVersionUID	= 1L;

		@Override
		protected void paintComponent(Graphics g) {
			// Fills a rounded rectangle with 15-pixel arcs over the whole panel; with neither flag
			// set the area is cleared to the background colour instead.
			if (isHighlighted || isHover) {
				g.setColor(isHighlighted ? selectColour : hoverColour);
				g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 15, 15);
			} else {
				g.clearRect(0, 0, this.getWidth(), this.getHeight());
			}
		}
	}

	private class DeleteButton extends ish.view.components.Button {

		private static final long	serialVersionUID	= 1L;

		@Override
		public void mouseEntered(MouseEvent event) {
			// Swaps to the hover icon while the pointer is over the delete button, and back to the
			// plain icon on exit.
			deleteButton.setIcon(DELETE_ICON_HOVER);
		}

		@Override
		public void mouseExited(MouseEvent event) {
			deleteButton.setIcon(DELETE_ICON);
		}
	}

	/**
	 * @return Returns the myPanel.
	 */
	public JPanel getMyPanel() {
		return myPanel;
	}

	/**
	 * @return Returns the childrenPanel.
	 */
	public JPanel getChildrenPanel() {
		return childrenPanel;
	}
}
