package ish.view.frame;

import ish.util.RuntimeUtil;
import ish.view.ShadowBorder;
import ish.view.StackLayout;
import ish.view.components.ProgressComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.mutable.MutableInt;
import org.apache.log4j.Logger;

/**
 * JFrame subclass with JLayeredPane to display Sheets and allow for sliding
 * JComponent access to frames content pane and glasspane
 */
public class IshFrame extends JFrame implements ClipboardOwner {

	/**
	 * Field order and the numbered blocks below are kept as they are; comments explain behaviour
	 * only.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(IshFrame.class);

	/** Shake animation parameters */
	private static final int SHAKE_DISTANCE = 10;
	/**
	 * Held as a double so the phase below is computed in floating point. At 50 ms elapsed the
	 * phase is 50 / 200 * 2π = π/2, giving x = original + 10.
	 */
	private static final double SHAKE_CYCLE = 200; // Amount of time for a shake
	// cycle
	private static final int SHAKE_DURATION = 1000; // Time to stop shake
	// animation
	private static final int SHAKE_UPDATE = 5; // Delay between updates
	private static final double TWO_PI = 2.0 * Math.PI;

	/** Shake animation globals */
	private Timer shakeTimer;

	/* keep track of the nested calls to createsheet */
	private final Stack<Sheet> sheetStack = new Stack<Sheet>();

	/** Message styles for dialogs */
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	public static final int PLAIN_MESSAGE = -1;

	/**
	 * Static, so one lock covers the sheet stacks of every frame.
	 */
	private static final Object SHEET_LOCK = new Object();

	/**
	 * set once the frame has been packed; from then on validate() keeps the
	 * frame at least at its minimum size.
	 */
	private boolean packed = false;

	private boolean suppressedInWindowMenu = false;
	private Rectangle preferredRectangle;

	/**
	 * Default constructor
	 */
	public IshFrame() {
		this(null);
	}

	public IshFrame(Rectangle rectangle) {

		// The all -1 rectangle makes both checks below fail, so location and size are left to the
		// platform and to pack().
		preferredRectangle = rectangle != null ? rectangle : new Rectangle(-1, -1, -1, -1);

		// Closing the window does not hide or dispose the frame by itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Make sure the frame is in within the bounds of the available screen
		// space
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// This edits the passed rectangle in place, since it is not copied.
		if (preferredRectangle.x > screenSize.getWidth()) {
			preferredRectangle.setLocation(0, preferredRectangle.y);
		}

		if (preferredRectangle.y > screenSize.getHeight()) {
			preferredRectangle.setLocation(preferredRectangle.x, 0);
		}

		if (preferredRectangle.x >= 0 && preferredRectangle.y >= 0) {
			// Goes through the overridden setLocation, which clamps again to the screen.
			setLocation(preferredRectangle.getLocation());
		}

		if (preferredRectangle.width > 0 && preferredRectangle.height > 0) {
			setSize(preferredRectangle.getSize());
		}

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(final WindowEvent event) {
				getLayeredPane().repaint();
			}

			@Override
			public void windowDeactivated(final WindowEvent event) {
				getLayeredPane().repaint();
			}
		});

		getContentPane().setLayout(new StackLayout());

	}

	/**
	 * Shakes the frame horizontally for a short time and then moves it back
	 * to its original location.
	 */
	public void shakeFrame() {

		final Point originalLocation = getLocation();

		final long startTime = System.currentTimeMillis();

		// Initialize timer
		final ActionListener shakeListener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {

				final long elapsed = System.currentTimeMillis() - startTime;

				// Set current x
				final int x = (int) (Math.sin(elapsed % SHAKE_CYCLE / SHAKE_CYCLE * TWO_PI) * SHAKE_DISTANCE + originalLocation.x);

				// Keep y constant
				IshFrame.this.setLocation(x, originalLocation.y);
				IshFrame.this.repaint();

				// If duration elapsed, stop timer and move dialog back to
				// original place
				if (elapsed >= SHAKE_DURATION) {
					((Timer) event.getSource()).stop();
					IshFrame.this.setLocation(originalLocation);
					IshFrame.this.repaint();
				}
			}
		};
		this.shakeTimer = new Timer(SHAKE_UPDATE, shakeListener);
		this.shakeTimer.start();
	}

	/**
	 * set the minimumsize to accommodate the new components and their sizes
	 * then add the component to the given layer
	 */
	private void addToLayer(final Component component, final int layer) {
		// The minimum size only grows: it becomes the larger of the current size, the old minimum,
		// and the component's size plus a 60 px margin.
		final Dimension dimension = new Dimension(this.getWidth(), this.getHeight());

		/* now we need to check the min size */
		if (getMinimumSize().getWidth() > dimension.width) {
			dimension.width = (int) getMinimumSize().getWidth();
		}

		if (getMinimumSize().getHeight() > dimension.height) {
			dimension.height = (int) getMinimumSize().getHeight();
		}

		int cw = (int) component.getMinimumSize().getWidth();
		int ch = (int) component.getMinimumSize().getHeight();

		cw = component.getWidth() > cw ? component.getWidth() : cw;
		ch = component.getHeight() > ch ? component.getHeight() : ch;

		/* take into account the 60 gap given to components */
		if (cw + 60 > dimension.width) {
			dimension.width = cw + 60;
		}

		if (ch + 60 > dimension.height) {
			dimension.height = ch + 60;
		}

		setMinimumSize(dimension);

		/*
		 * give a chance to active clairvoyance otherwise keep on bott layer
		 */

		if (layer != JLayeredPane.POPUP_LAYER.intValue()) {
			this.getContentPane().add(component, "bottom");
		} else {
			this.getLayeredPane().add(component);
		}

		this.getLayeredPane().setLayer(component, layer);
	}

	/**
	 * Checks to see if this frame has a sheet
	 * 
	 * @return true if there is a sheet displayed on this frame
	 */
	public boolean hasSheet() {
		synchronized (SHEET_LOCK) {
			return sheetStack.size() > 0;
		}
	}

	/**
	 * Returns true if a sheet on this page is still in the process of
	 * disposing, and is blocking frame disposal
	 */
	public boolean isSheetBlockingFrameDisposal() {
		synchronized (SHEET_LOCK) {
			// No sheets means nothing blocks. A single sheet whose content is a ProgressComponent
			// does not block. Any other case, including two or more sheets, blocks.
			if (sheetStack.isEmpty()) {
				return false;
			}
			if (sheetStack.size() == 1) {
				Sheet sheet = sheetStack.peek();
				if (sheet.isDisposing()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Create a sheet on this frame containing the given component
	 * 
	 * @param component
	 *            component to display on sheet
	 */
	public void createSheet(final Component component) {
		// A null component is ignored and the current sheet stays.
		if (component == null) {
			return;
		}

		/* should we allow only one sheet at a given time? */
		this.removeSheet(false);

		// Queued after the slide-out that removeSheet(false) scheduled, so the old sheet starts
		// leaving first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (SHEET_LOCK) {
					final Sheet sheet = new Sheet(component);

					sheet.addFocusListener(new FocusAdapter() {
						@Override
						public void focusGained(FocusEvent event) {
							getLayeredPane().repaint();
						}
					});

					sheetStack.push(sheet);

					// Added hidden and validated so layout gives it a height before it is moved
					// above the frame.
					sheet.setVisible(false);
					getContentPane().add(sheet, "top");
					sheet.requestFocus();

					validate();

					final int x = (int) sheet.getLocation().getX();
					final MutableInt height = new MutableInt(sheet.getHeight());
					final Timer slideTimer = new Timer(50, null);
					// The +1 keeps the step at least 1 so the slide always ends. Example: height
					// 300 gives step 51, ending on the sixth 50 ms tick.
					final int step = 1 + height.intValue() / 6;

					slideTimer.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							height.subtract(step);

							// The y offset is negative, so the top edge starts above the frame and
							// moves down.
							sheet.setLocation(x, -height.intValue());

							validate();

							if (height.intValue() < 0) {
								sheet.setLocation(x, 0);
								sheet.requestFocus();
								sheet.repaint();
								slideTimer.stop();
							}
						}
					});

					slideTimer.setInitialDelay(0);
					sheet.setLocation(x, -height.intValue());
					sheet.setVisible(true);
					// Coalescing is off so no tick is merged and every step is drawn.
					slideTimer.setCoalesce(false);
					slideTimer.start();
				}
			}
		});
	}

	private void removeSheet(boolean pop) {

		Runnable anim = null;

		synchronized (SHEET_LOCK) {
			if (hasSheet()) {
				final Sheet sheet;

				/* this will remove the top sheet */
				if (pop) {
					sheet = sheetStack.pop();
				} else {
					sheet = sheetStack.peek(); /*
											 * leave it on the stack and remove
											 * later
											 */
				}

				anim = new Runnable() {
					public void run() {
						synchronized (SHEET_LOCK) {
							final int x = (int) sheet.getLocation().getX();
							final int height = sheet.getHeight();
							MutableInt h = new MutableInt(height);
							final int STEP_COUNT = 6;
							// Example: height 300 gives step 50. The sheet rises 50 px a tick and
							// is removed on the seventh tick, when h reaches -50.
							final int step = height / STEP_COUNT;
							final Timer slideTimer = new Timer(50, null);
							ActionListener a = new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									
									h.subtract(step);

									sheet.setLocation(x, h.intValue() - height);

									if (h.intValue() < 0) {
										slideTimer.stop();
										sheet.setVisible(false);
										getContentPane().remove(sheet);
									}
								}
							};

							getContentPane().requestFocus();

							slideTimer.addActionListener(a);

							slideTimer.setInitialDelay(0);
							slideTimer.start();
						}
					}
				};
			}
		}

		// Posted outside the lock; the animation takes the lock again on the event thread.
		if (anim != null) {
			SwingUtilities.invokeLater(anim);
		}
	}

	/**
	 * removes the current displayed sheet.
	 */
	public void removeSheet() {
		// Pops the top sheet, then rebuilds the hidden sheet beneath from its content. createSheet
		// pushes a new Sheet for it.
		removeSheet(true);
		synchronized (SHEET_LOCK) {
			if (!sheetStack.empty()) {
				logger.debug("hiddenSheets count:" + sheetStack.size());
				createSheet(sheetStack.pop().getContentComponent());
			}
		}
	}

	/**
	 * Shows a global modal message dialog with a scrollable message. Do not
	 * confuse this with a sheet.
	 */
	public static void createGlobalModalDialog(String message, String title, int messageType) {
		JTextArea textArea = new JTextArea(message);

		// Alpha 0 makes the text area see-through over the dialog background.
		textArea.setBackground(new Color(0, 0, 0, 0));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		// With line wrap on, long lines wrap instead of scrolling sideways.
		final JScrollPane scroll = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setOpaque(false);
		scroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e) {
				scroll.repaint();
			}
		});
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.setPreferredSize(new Dimension(350, 100));

		// A null parent means the dialog is not placed relative to any frame.
		JOptionPane.showMessageDialog(null, scroll, title, messageType);
	}

	public void createModalDialog(String message) {
		createModalDialog(message, "OK");
	}

	public void createModalDialog(String message, String button) {
		createModalDialog(message, JOptionPane.INFORMATION_MESSAGE, new String[] { button });
	}

	/** Create a dialog varient buttons. */
	public int createModalDialog(String message, String button1, String button2) {
		return createModalDialog(message, JOptionPane.INFORMATION_MESSAGE, new String[] { button1, button2 });
	}

	/** Create a dialog varient message with icon. */
	public int createModalDialog(String message, int messageType, String[] buttons) {
		// stopping currently running progress dialog
		if (this.getGlassPane() instanceof ProgressComponent) {
			((ProgressComponent) this.getGlassPane()).dispose();
		}

		final SheetDialog dialogPanel;
		dialogPanel = new SheetDialog(message, messageType, buttons);

		this.createSheet(dialogPanel);
		try {
			// On the event thread the pump runs directly; from another thread invokeAndWait blocks
			// the caller until it returns.
			if (SwingUtilities.isEventDispatchThread()) {
				new EventPump(dialogPanel).start();
			} else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							new EventPump(dialogPanel).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Throwable th) {
			// Any failure, checked or not, reaches the caller unchecked.
			throw new RuntimeException(th);
		}

		/* the dialog is gone - now get the buttonclicked and keep on going */
		this.removeSheet();

		// Read after removeSheet, which only starts the slide-out animation.
		int option = dialogPanel.buttonPressed();

		return option;
	}

	public void addToClairvoyanceLayer(Component clairvoyance) {
		this.addToLayer(clairvoyance, JLayeredPane.POPUP_LAYER);
	}

	@Override
	public void pack() {
		super.pack();
		logger.debug("pack");
		// Set after super.pack(), so validate() during the first pack skips the minimum-size
		// check.
		packed = true;
	}

	public boolean isPacked() {
		return packed;
	}

	@Override
	public void setLocation(int x, int y) {
		/*
		 * cap the max locations here and leave some space for the desktop
		 * clicking
		 */
		Dimension desktopSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Example: on a 1920x1080 screen, x = 2000 becomes 1900 and x = -50 becomes 0.
		int maxx = Math.min(x, (int) desktopSize.getWidth() - 20);
		int maxy = Math.min(y, (int) desktopSize.getHeight() - 20);
		/*
		 * only allow to set location left and upper are on screen to grab and
		 * move window
		 */
		super.setLocation(Math.max(maxx, 0), Math.max(maxy, 0));
	}

	public boolean isSuppressedInWindowMenu() {
		return suppressedInWindowMenu;
	}

	public void setSuppressedInWindowMenu(boolean suppressedInWindowMenu) {
		this.suppressedInWindowMenu = suppressedInWindowMenu;
	}

	@Override
	public void validate() {
		if (!isPacked()) {
			/* do nothing */
		} else {
			/* once packed, keep the frame at least at its minimum size */
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int widthToSet = (int) Math.max(getSize().getWidth(), getMinimumSize().getWidth());
					int heightToSet = (int) Math.max(getSize().getHeight(), getMinimumSize().getHeight());

					/* only resize when the frame is smaller than its minimum size */
					if (widthToSet != getSize().getWidth() || heightToSet != getSize().getHeight()) {
						setSize(widthToSet, heightToSet);
					}
				}
			});
		}
		super.validate();
	}

	/*
	 * private inner class to implement sheets
	 */

	private class Sheet extends JPanel {

		private Component contentComponent;
		private boolean locationBlock = false;

		public Sheet(final Component contentComponent) {
			this.contentComponent = contentComponent;
			this.setOpaque(false);
			// 100 px gaps on both sides; the single row is pinned to the top.
			this.setLayout(new MigLayout("wrap 1", "100[grow, fill]100", "0[fill]push"));

			if (contentComponent instanceof JComponent) {
				if (RuntimeUtil.isRunningOnMac()) {
					final JPanel panel2 = new JPanel();
					panel2.setOpaque(false);
					panel2.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[grow, fill]0"));
					panel2.setBorder(new ShadowBorder());
					panel2.add(contentComponent);
					this.add(panel2);
				} else {
					add(contentComponent);
					((JComponent) contentComponent).setBorder(new MatteBorder(0, 2, 2, 2, Color.GRAY.brighter()));
				}
			}

			// Having a mouse listener makes the sheet take the clicks, so they do not reach
			// components underneath.
			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
				}
			});
		}

		public Component getContentComponent() {
			return contentComponent;
		}

		public boolean isDisposing() {
			return contentComponent instanceof ProgressComponent;
		}
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {

	}
}
