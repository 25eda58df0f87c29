/*
 * Every constant is built once when the class loads; the fonts name the logical sans-serif family,
 * so the platform supplies the actual face.
 */
package ish.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * The fonts, colours and insets shared by the views. The insets are spliced into MigLayout
 * constraints as the outer gaps, in pixels.
 */
public class StyleManager {

	private static final String FONT_NAME = Font.SANS_SERIF;

	public static final Font EntryFieldFont = new Font(FONT_NAME, Font.PLAIN, 12);
	public static final Font LabelFont = new Font(FONT_NAME, Font.PLAIN, 10);
	/**
	 * Derived from LabelFont, so it keeps the 10-point size and only turns bold.
	 */
	public static final Font BoldLabelFont = LabelFont.deriveFont(Font.BOLD);
	public static final Font SmallLabelFont = new Font(FONT_NAME, Font.PLAIN, 9);
	public static final Font SubHeadFont = new Font(FONT_NAME, Font.BOLD, 13);
	public static final Font ButtonFont = new Font(FONT_NAME, Font.PLAIN, 12);
	public static final Font PopupMenuFont = new Font(FONT_NAME, Font.PLAIN, 12);
	public static final Font TabPanelFont = new Font(FONT_NAME, Font.PLAIN, 11);
	public static final Font ListCellFont = new Font(FONT_NAME, Font.PLAIN, 12);
	public static final Font ListHeaderFont = new Font(FONT_NAME, Font.BOLD, 11);
	public static final Font SublistCellFont = new Font(FONT_NAME, Font.PLAIN, 11);
	public static final Font SplashVersionFont = new Font(FONT_NAME, Font.BOLD, 18);

	/**
	 * The two light tints suit backgrounds; Label uses the saturated checkbox red as its text
	 * colour, plain for warnings and darker() for errors.
	 */
	public static final Color VALIDATION_ERROR_COLOR = new Color(255, 200, 200);
	public static final Color VALIDATION_WARNING_COLOR = new Color(255, 240, 180);
	public static final Color VALIDATION_ERROR_COLOR_CHECKBOX = new Color(220, 40, 40);

	/**
	 * Ten pixels around edit screens and zero elsewhere; these Insets objects are shared and
	 * mutable, so setting one of their fields changes every view that uses it.
	 */
	public static final Insets editScreenInsets = new Insets(10, 10, 10, 10);
	public static final Insets componentInsets = new Insets(0, 0, 0, 0);
	public static final Insets textfieldInsets = new Insets(0, 0, 0, 0);
	public static final Insets comboboxInsets = new Insets(0, 0, 0, 0);
	public static final Insets checkboxInsets = new Insets(0, 0, 0, 0);
	public static final Insets buttonInsets = new Insets(0, 0, 0, 0);
	public static final Insets sublistInsets = new Insets(0, 0, 0, 0);
}
