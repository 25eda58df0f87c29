/*
 * Shows a message above up to three buttons and records which one was clicked. The three-argument
 * constructor sets the text, the visible buttons and the default button. Each button's listener
 * only stores its number, which buttonPressed() reads back. The default button is set on the
 * enclosing root pane each time validate runs. The no-argument constructor keeps the placeholder
 * texts and sets no default.
 */
package ish.view.frame;

import ish.view.StyleManager;
import ish.view.components.Label;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class SheetDialog extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SheetDialog.class);
	Integer result = null;

	public Integer getResult() {
		return result;
	}

	/**
	 * Stays -1 until a button is clicked; each later click overwrites it with 1, 2 or 3.
	 */
	private int buttonPressed = -1;

	/**
	 * Any value other than 1 to 3, including the initial -1, leaves the root pane's default button
	 * unchanged.
	 */
	private int defaultButton = -1;

	private JButton buttonOne;
	private JButton buttonThree;
	private JButton buttonTwo;
	private JPanel jPanel1;
	private Label message;

	public SheetDialog() {
		initComponents();
	}

	@Override
	public void validate() {
		// Runs on every validate, so the default takes effect once the panel has a root pane.
		// getRootPane returns null outside a window, so with a default of 1 to 3 the panel must be
		// inside one by then.
		switch (defaultButton)
		{
			case 3: getRootPane().setDefaultButton(buttonThree); break;
			case 2: getRootPane().setDefaultButton(buttonTwo); break;
			case 1: getRootPane().setDefaultButton(buttonOne); break;
		}

		super.validate();
	}

	/**
	 * 
	 * @param messageText the detailed message to place in the window
	 * @param defaultButton the default button 1..3
	 * @param buttonTitles the titles for the buttons - one for the rightmost only, two for the two rightmost, and three for all three buttons
	 */
	public SheetDialog(String messageText, int defaultButton, String[] buttonTitles)
	{
		initComponents();
		message.setText("<HTML>" + messageText + "</HTML>");
		this.defaultButton = defaultButton;

		// Titles fill from buttonOne, the rightmost on screen. For example, with {"Save",
		// "Cancel"} buttonOne shows Save, buttonTwo shows Cancel, and buttonThree is hidden.
		if (buttonTitles.length > 2) {
			buttonThree.setText(buttonTitles[2]);
			buttonThree.setVisible(true);
		}
		else {
			buttonThree.setVisible(false);
		}

		if (buttonTitles.length > 1) {
			buttonTwo.setText(buttonTitles[1]);
			buttonTwo.setVisible(true);
		} else {
			buttonTwo.setVisible(false);
		}

		if (buttonTitles.length > 0) {
			buttonOne.setText(buttonTitles[0]);
			buttonOne.setVisible(true);
		} else {
			// With an empty array only an error with a stack trace is logged; buttonOne stays
			// visible with its placeholder text Save, so the sheet still has one button.
			logger.error("Tried to open sheet dialog with no buttons.", new Exception());
		}



	}

	/**
	 * 
	 * @return number from 1..3 corresponding to the button pressed, or -1 if none was pressed
	 */
	public int buttonPressed() {
		return buttonPressed;
	}
    private void initComponents() {

        jPanel1 = new JPanel();
        message = new Label();
        buttonTwo = new JButton();
        buttonOne = new JButton();
        buttonThree = new JButton();

        setMinimumSize(new Dimension(461, 136));

        message.setText("Message text");
        message.setFont(StyleManager.EntryFieldFont);

        buttonTwo.setText("Cancel");
        buttonTwo.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonTwoActionPerformed(evt);
            }
        });

        buttonOne.setText("Save");
        buttonOne.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonOneActionPerformed(evt);
            }
        });

        buttonThree.setText("Discard changes");
        buttonThree.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonThreeActionPerformed(evt);
            }
        });
        

        // Three columns with push after the first, so buttonThree sits on the left and buttonTwo
        // and buttonOne on the right. The message row grows to fill the height.
        setLayout(new MigLayout("wrap 3", "[]push[][]", "[grow, fill][]"));

        // The add order sets the on-screen order buttonThree, buttonTwo, buttonOne from left to
        // right.
        add(message, "span 3");
        add(buttonThree);
        add(buttonTwo);
        add(buttonOne);
    }
    private void buttonThreeActionPerformed(final ActionEvent evt) {
    	buttonPressed = 3;
    }

    private void buttonTwoActionPerformed(final ActionEvent evt) {
    	buttonPressed = 2;
    }

    private void buttonOneActionPerformed(final ActionEvent evt) {
    	buttonPressed = 1;
    }
}
