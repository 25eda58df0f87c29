/*
 * Builds a confirmation panel with three parts: a wrapping result label bound to "result", a
 * transparent nested panel that callers fill through addLine and removeLine, and a fixed 100-pixel
 * Done button bound to "ok_button" and aligned right. The nested panel uses hidemode 3, so hidden
 * entries take no space.
 */
package ish.oncourse.view.qe;

import ish.oncourse.controller.qe.QEConfirmationController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class QEConfirmation extends ViewPanel
{
	private JPanel linePanel = new JPanel();

	public QEConfirmation(QEConfirmationController controller)
	{
		super(controller);
		
		this.setLayout(new MigLayout("wrap 1", "[grow, fill]"));

		linePanel.setOpaque(false);
		linePanel.setLayout(new MigLayout("wrap 1, hidemode 3", "0[grow, fill]0", "0[grow, fill]push"));
		
		LabelComponent l = new LabelComponent();
		l.setFont(StyleManager.EntryFieldFont);
		l.setPropertyKey("result");
		l.setWrap(true);
		
		add(l);
		add(linePanel, "growx");
		
		Button b = new Button();
		b.setPropertyKey("ok_button");
		b.setLabelText("Done");
		add(b, "w 100!, al right");
	}

	/**
	 * Text headings get a 20-pixel top gap so that each heading stands apart from the rows added
	 * before it.
	 */
	public void addLine(String labelText)
	{
		Label line = new Label();
		line.setText(labelText);
		line.setFont(StyleManager.BoldLabelFont);
		
        linePanel.add(line, "gaptop 20, gapbottom 0,wrap");
	}
	
	public void addLine(JPanel panel)
	{
		linePanel.add(panel, "gaptop 0, gapbottom push,wrap");
	}
	
	public void removeLine(ViewPanel panel)
	{
		// The panel is hidden before it is removed. Under the nested panel's hidemode 3, a hidden
		// component stops taking part in the layout.
		panel.setVisible(false);
		linePanel.remove(panel);
	}
}
