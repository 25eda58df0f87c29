/*
 * Builds the opening screen of a setup wizard: a title beside a logo, a highlighted welcome line,
 * an introduction, six arrow-marked feature lines, a closing sentence and a Next button. All of it
 * is created and laid out once in the constructor on an 11-row, two-column MigLayout. The button
 * takes its action key from the controller passed to the superclass.
 */
package ish.oncourse.wizard;

import ish.oncourse.common.ResourcesUtil;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class WizardWelcomeView extends ViewPanel {

    /**
     * Loaded once per class and shared by all six arrow-marked labels, so each instance does not
     * reload the image.
     */
    private static ImageIcon littleArrow =  ResourcesUtil.imageIcon("/resources/images/littleArrrow.png");

    public WizardWelcomeView(WizardController controller) {
        super(controller);

        Label intro = new Label();
        Label welcome = new Label();
        Label logo = new Label();
        Label intro2 = new Label();
        Label intro3 = new Label();
        Label intro4 = new Label();
        Label intro5 = new Label();
        Label intro6 = new Label();
        Label intro7 = new Label();
        Label intro8 = new Label();
        Label intro9 = new Label();

        intro.setText("onCourse Setup");
        intro.setFont(StyleManager.SplashVersionFont);

        welcome.setText("Welcome to ish onCourse, the comprehensive marketing and enrolment system for short course providers.");
        welcome.setFont(StyleManager.SplashVersionFont);
        welcome.setForeground(new Color(0xff8e3c));

        logo.setIcon(WizardController.iconLogo);
        // Clearing the text leaves the logo label showing only its icon.
        logo.setText(null);

        intro2.setText("Now you have downloaded and installed onCourse you can begin using it right away to manage your own courses, classes, tutors and students. You can:");
        intro2.setWrap(true);
        intro2.setFont(StyleManager.EntryFieldFont);

        intro3.setWrap(true);
        intro3.setFont(StyleManager.EntryFieldFont);
        intro3.setText("Create courses, classes and timetables");
        intro3.setIcon(littleArrow, false, SwingConstants.RIGHT);

        intro4.setWrap(true);
        intro4.setFont(StyleManager.EntryFieldFont);
        intro4.setIcon(littleArrow, false, SwingConstants.RIGHT);
        intro4.setText("Manage staff and room availability");

        intro5.setWrap(true);
        intro5.setFont(StyleManager.EntryFieldFont);
        intro5.setIcon(littleArrow, false, SwingConstants.RIGHT);
        intro5.setText("Process enrolments, and issue invoices and confirmations");

        intro6.setWrap(true);
        intro6.setFont(StyleManager.EntryFieldFont);
        intro6.setIcon(littleArrow, false, SwingConstants.RIGHT);
        intro6.setText("Produce a range of reports, including standard government AVETMISS exports");

        intro7.setWrap(true);
        intro7.setFont(StyleManager.EntryFieldFont);
        intro7.setIcon(littleArrow, false, SwingConstants.RIGHT);
        intro7.setText("Market courses to your clients using in-built communication tools");

        intro8.setWrap(true);
        intro8.setFont(StyleManager.EntryFieldFont);
        intro8.setIcon(littleArrow, false, SwingConstants.RIGHT);
        intro8.setText("Comply with AQTF record keeping and certification requirements");

        intro9.setWrap(true);
        intro9.setFont(StyleManager.EntryFieldFont);
        intro9.setText("But first you need to input some information about your business and the courses you deliver.");


        Button next = new Button();
        // The property key is the only link between this button and the controller, so it must
        // match what the controller expects for the welcome screen's Next step.
        next.setPropertyKey(WizardController.WELCOME_SCREEN_NEXT);
        next.setLabelText("Next");

        // Two columns: the first grows to fill, and a push gap moves the second (the logo) to the
        // right edge. The 11 row specs match the 11 rows added below: title/logo, welcome, intro2,
        // then six arrow lines, intro9, then Next. There are 50px gaps between the top sections,
        // 5px gaps between the arrow lines and 50px before intro9. The push gap before the last
        // row pins Next to the bottom. Adding or removing a label needs a matching row spec.
        setLayout(new MigLayout("wrap 2", "[grow, fill]push[]", "[]50[]50[]50[]5[]5[]5[]5[]5[]50[]push[]"));
        add(intro);
        add(logo);
        add(welcome, "span 2");
        // "w 250:400" sets a minimum width of 250 and a preferred width of 400, which gives the
        // wrapping label a width to wrap at.
        add(intro2, "w 250:400, span 2");
        add(intro3, "span 2");
        add(intro4, "span 2");
        add(intro5, "span 2");
        add(intro6, "span 2");
        add(intro7, "span 2");
        add(intro8, "span 2");
        add(intro9, "span 2, w 250:400");

        // "skip 1" leaves the left cell of the last row empty, so Next lands in the right column
        // under the logo.
        add(next, "skip 1");
    }
}
