/*
 * Base for progress displays whose type decides how each attaches to a frame: as the glass pane
 * over a frame, as a sheet of an IshFrame, or as the content of a frame of its own. The
 * constructor does the attaching. display and dispose queue the showing and the detaching on the
 * event dispatch thread. Subclasses render the clamped percentage and the text held here, and the
 * static factories pick ProgressInfinite or ProgressBar for each type.
 */
package ish.view.components;

import ish.view.frame.IshFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The abstract base class for the progress component.
 * 
 */
public abstract class ProgressComponent extends JPanel implements MouseListener {
	private static final Logger logger = Logger.getLogger(ProgressComponent.class);

	/**
	 * One of the three WAIT_SCREEN constants; the constructor and dispose treat any other value as
	 * the own-frame type.
	 */
	private int type;
	// How complete the bar is. Value between 0 - 100.
	private int percent;
	private JFrame frame; // The frame that the progress bar is associated with.
	private String text;

	protected static final int WAIT_SCREEN_GLASS = 0;
	protected static final int WAIT_SCREEN_SHEET = 1;
	protected static final int WAIT_SCREEN_FRAME = 2;
	public static final boolean WAIT_INFINITE = true;

	public ProgressComponent() {
		percent = 0;
		text = "";
	}

	public ProgressComponent(JFrame frame, int type) {
		this();

		this.type = type;
		this.frame = frame;
		this.setOpaque(false);
		
		if (type == WAIT_SCREEN_GLASS) {
			// With no frame, the overlay is left unattached and only a warning is logged.
			if (frame == null) {
				logger.warn("cannot create an overlay with null frame parameter");
				return;
			}
			// Sized to the current glass pane, then installed in its place.
			this.setSize(frame.getGlassPane().getSize());
			this.frame.setGlassPane(this);

		} else if (type == WAIT_SCREEN_SHEET) {
			// Sheets need an IshFrame, because the frame is cast to one to create the sheet.
			this.setMinimumSize(new Dimension(350,100));
			this.setPreferredSize(new Dimension(350,100));
			((IshFrame)this.frame).createSheet(this);
		} else {
			// Own-frame type: the frame is hidden, made undecorated, fixed in size and unclosable
			// by the user, then packed around this panel and centred on screen.
			this.frame.setVisible(false);
		
			this.setPreferredSize(new Dimension(360, 220));

			this.frame.getContentPane().add(this, BorderLayout.CENTER);
			this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			this.frame.setResizable(false);
			this.frame.setUndecorated(true);
			frame.pack();
			frame.setLocationRelativeTo(null);
		}
	}

	protected void start() {
		// The no-op mouse handlers below take effect only once start has run.
		addMouseListener(this);
	}

	/**
	 * Left empty as a hook for subclasses; dispose calls it before detaching.
	 */
	protected void stop() {
	}

	/*
	 * The progress component swallows mouse events so that the components
	 * behind it don't receive them.
	 */
	public void mouseClicked(MouseEvent e) { /* do nothing */
	}

	public void mousePressed(MouseEvent e) { /* do nothing */
	}

	public void mouseReleased(MouseEvent e) { /* do nothing */
	}

	public void mouseEntered(MouseEvent e) { /* do nothing */
	}

	public void mouseExited(MouseEvent e) { /* do nothing */
	}

	public void setProgress(int val) {
		// Clamps to 0..100: 150 is stored as 100 and -5 as 0.
		if (val > 100) {
			percent = 100;
		} else if (val < 0) {
			percent = 0;
		} else {
			percent = val;
		}
	}

	public void setProgress(int val, String lb) {
		// Calls the overridable setters, so subclasses update their widgets before the repaint.
		setProgress(val);
		setText(lb);
		repaint();
	}

	public int getProgress() {
		return percent;
	}

	public void setText(String lb) {
		text = lb;
	}

	public String getText() {
		return text;
	}

	public static ProgressComponent createProgressOverlay(JFrame frame, boolean infinite) {
		if (infinite) {
			return new ProgressInfinite(frame, WAIT_SCREEN_GLASS);
		} else {
			return new ProgressBar(frame, WAIT_SCREEN_GLASS);
		}
	}

	public static ProgressComponent createProgressSheet(IshFrame frame, boolean infinite) {
		if (infinite) {
			return new ProgressInfinite(frame, WAIT_SCREEN_SHEET);
		} else {
			return new ProgressBar(frame, WAIT_SCREEN_SHEET);
		}
	}

	public static ProgressComponent createProgressFrame(boolean infinite) {
		// Each call makes a fresh JFrame to hold the display.
		JFrame frame = new JFrame();
		if (infinite) {
			return new ProgressInfinite(frame, WAIT_SCREEN_FRAME);
		} else {
			return new ProgressBar(frame, WAIT_SCREEN_FRAME);
		}
	}

	/**
	 * Makes the form visible.
	 */
	public void display() {
		// Queued on the event dispatch thread, so it runs there whatever thread calls it. The
		// own-frame type shows its frame, the others show this panel, and then start runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (type == WAIT_SCREEN_FRAME) {
					frame.setVisible(true);
				} else {
					setVisible(true);
				}
				start();
			}
		});
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	/**
	 * Hides the form.
	 */
	public void dispose() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stop();
				if (type == WAIT_SCREEN_GLASS) { // glass
					setVisible(false);
					// The glass pane is replaced by a new empty JPanel, not by the one that was
					// there before.
					frame.setGlassPane(new JPanel());
				} else if (type == WAIT_SCREEN_SHEET) { // sheet
					((IshFrame)frame).removeSheet();
				} else { // frame
					frame.dispose();
				}
				// The wait cursor set by display is cleared last.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}

	/**
	 * Paints the component.
	 * 
	 * @param g
	 *            The Graphics for this component
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
