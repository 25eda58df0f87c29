/*
 * Builds a column header component: a label with the column name in the centre and, when the
 * column is sorted, an up or down arrow on the east side. Its background is a tiled texture
 * painted in paintComponent, using the selected texture for sorted columns and the plain one
 * otherwise, and falling back to the plain texture whenever the owning table is disabled.
 */
package ish.oncourse.view.cell;

import ish.oncourse.common.ResourcesUtil;
import ish.util.SwingUtil;
import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableHeader extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableHeader.class);

	private static final Image BACKGROUND_NOT_SELECTED = ResourcesUtil.imageIcon("/resources/images/headerBackground.png").getImage();
	private static final Image BACKGROUD_SELECTED = ResourcesUtil.imageIcon("/resources/images/headerBackgroundSelected.png").getImage();
	private static final Icon ARROW_UP =ResourcesUtil.imageIcon("/resources/images/arrow_up.png");
	private static final Icon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	/**
	 * Set once in the constructor from the sort order and read on each repaint.
	 */
	private Image backgroundImage;


	private JLabel label;
	/**
	 * Created only for a sorted column; stays null for SORT_NONE.
	 */
	private JLabel icon;

	private JTable table;

	public static final int SORT_UP = 1;
	public static final int SORT_DOWN = -1;
	public static final int SORT_NONE = 0;

	@Override
	public void paintComponent(Graphics graphics) {
		// The texture is filled first and super paints on top; the panel is non-opaque, so the
		// superclass does not cover the texture with a flat background.
		SwingUtil.fillTexture((Graphics2D)graphics, (table.isEnabled() ? backgroundImage : BACKGROUND_NOT_SELECTED),
				0,0,getWidth(),getHeight());
		super.paintComponent(graphics);
	}


	/**
	 * Contructor of TableHeader
	 * @param labelName java.lang.String
	 * @param sortOrder - SORT_UP SORT_DOWN SORT_NONE
	 * @param alignment alignment of label
	 */
	public TableHeader(String labelName, int sortOrder, int alignment, JTable t) {
		super();
		
		table = t;
		
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(57, 15));
		setOpaque(false);
		setPreferredSize(new Dimension(57, 15));
		
		label = new JLabel();
		label.setFont(StyleManager.ListHeaderFont);
		label.setAlignmentX(SwingConstants.LEADING);
		label.setHorizontalTextPosition(SwingConstants.LEADING);
		label.setMaximumSize(new Dimension(3000,15));
		label.setMinimumSize(new Dimension(10, 10));
		label.setPreferredSize(new Dimension(10, 10));
		label.setText(labelName);
		label.setHorizontalAlignment(alignment);

		add(label, BorderLayout.CENTER);
		
		// set image to backgroundImage
		if (sortOrder == SORT_NONE) {
			backgroundImage = BACKGROUND_NOT_SELECTED;
		}
		else {
			icon = new JLabel();
			// Any sortOrder other than SORT_NONE and SORT_UP, not just SORT_DOWN, gets the down
			// arrow.
			if (sortOrder == SORT_UP) {
				backgroundImage = BACKGROUD_SELECTED;
				icon.setIcon(ARROW_UP);
			}
			else {
				backgroundImage = BACKGROUD_SELECTED;
				icon.setIcon(ARROW_DOWN);
			}
		
			icon.setMaximumSize(new Dimension(15, 6));
			icon.setMinimumSize(new Dimension(15, 6));
			icon.setPreferredSize(new Dimension(15, 6));
			icon.setHorizontalAlignment(JLabel.CENTER);
		
			add(icon, BorderLayout.EAST);
		}
		
		// A two-pixel left inset keeps the label text off the header's edge.
		setBorder(new javax.swing.border.EmptyBorder(0, 2, 0, 0));
	}
}
