/*
 * A determinate progress display: a bar above an HTML label, both inside an inner panel.
 * ProgressComponent stores the progress value and text, and the overrides here copy the stored,
 * clamped results into the widgets. For the glass-pane type, the inner panel is painted
 * translucent grey over the transparent outer panel, which dims the frame behind it.
 */
package ish.view.components;

import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A progress component that displays a progress bar with a text label.
 * 
 */
public class ProgressBar extends ProgressComponent {

	private static final long serialVersionUID = 1L;

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JProgressBar jProgressBar1;

	// JFormDesigner - End of variables declaration //GEN-END:variables

	public ProgressBar(JFrame frame, int type) {
		// The base constructor attaches this component to its frame, glass pane or sheet before
		// the child widgets below are created.
		super(frame, type);

		setPreferredSize(new Dimension(350, 100));
		setMinimumSize(new Dimension(350, 100));

		initComponents();

		jProgressBar1.setMinimum(0);
		jProgressBar1.setMaximum(101);
		jProgressBar1.setValue(0);

		// The outer panel is left transparent and the inner one is painted grey with alpha 180 of
		// 255, so the frame shows through.
		if (WAIT_SCREEN_GLASS == type) {
			jPanel1.setOpaque(true);
			this.setOpaque(false);
			jPanel1.setBackground(new Color(200,200,200,180));
		}
	}

	@Override
	public void setProgress(int val) {
		super.setProgress(val);
		// Reads back the base's clamped value, so setProgress(150) shows 100 and setProgress(-5)
		// shows 0.
		jProgressBar1.setValue(getProgress());
	}

	@Override
	public void setText(String label) {
		super.setText(label);
		// Wrapping the text in HTML lets the label break long text over several lines; a null text
		// becomes the word null.
		jLabel1.setText("<HTML>" + getText() + "</HTML>");
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		jProgressBar1 = new JProgressBar();
		jLabel1 = new JLabel();

		//======== this ========
		jLabel1.setFont(StyleManager.EntryFieldFont);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
				);
		// The bar and label stack vertically, with stretchable gaps above and below that prefer 16
		// and 27.
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
				.add(jPanel1Layout.createSequentialGroup()
						.addContainerGap(16, Short.MAX_VALUE)
						.add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jLabel1)
						.addContainerGap(27, Short.MAX_VALUE))
				);

		// The inner panel fills this component, preferring 400 by 100.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
				);
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

}
