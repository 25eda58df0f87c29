package ish.view.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * This class represents a progress indicator that does not provide any indication
 * as to the approximate state of the task it is monitoring (other than that the program has not crashed)
 */ 
public class ProgressInfinite extends ProgressComponent implements MouseListener {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(ProgressInfinite.class);

	/**
	 * Stores the ticker object comprising the shapes to be animated
	 */
	protected Ticker ticker = null;
	/**
	 * Thread used to perform animation
	 */
    protected Thread animation = null;
    /**
     * Determines whether to paint the ticker
     */
    protected boolean started = false;	
    /**
     * Current level of alpha transparency
     */
	protected int alphaLevel = 0;
	/**
	 * Period of time, in milliseconds, for the alpha level to reach maximum from 0
	 */
	private final int RAMP_DELAY = 300;
	/**
	 * Desired alpha transparency level for content veil
	 */
	private final float VEIL_ALPHA = 0.7f;
	/**
	 * Number of bars around the circumference of the ticker
	 */
	private final int BAR_COUNT = 10;
	/**
	 * Length of bar around circumference
	 */
	private final int BAR_LENGTH = 5;
	/**
	 * Width (and height) of each bar around circumference
	 */
	private final int BAR_WIDTH = 2;
	/**
	 * Distance between bars and centre of ticker
	 */
	private final int CENTRE_SPACE = 4;
	/**
	 * Desired animation speed in frames per second
	 */
	private final float fps = 25;	
	/**
	 * Rendering hints to be used when drawing shapes and text
	 */
	protected RenderingHints hints = null;


    public ProgressInfinite(JFrame frame, int zIndex)
    {
    	super(frame, zIndex);
        hints = new RenderingHints(
                RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            hints.put(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            hints.put(RenderingHints.KEY_FRACTIONALMETRICS,
        		RenderingHints.VALUE_FRACTIONALMETRICS_ON);        
    }
    /**
     * @see ProgressComponent#start()
     */
    @Override
    protected void start()
    {
        // A fade-out from an earlier stop() is ended, and its clean-up finished, before restarting
        if (this.animation != null)
        {
            endAnimation();
            // That clean-up hid this component, so it is shown again.
            setVisible(true);
        }
    	super.start();
        // The first animator fades the ticker in over RAMP_DELAY ms and then keeps rotating it
        // until the thread is interrupted.
        this.animation = new Thread(this.new Animator(true));
        this.animation.start();
    }

    /**
     * Interrupts the running animator and waits until it has finished, clean-up included.
     */
    private void endAnimation()
    {
        this.animation.interrupt();
        try
        {
            this.animation.join();
        }
        catch (InterruptedException e)
        {
            // thread was interrupted
        }
        this.animation = null;
    }

    /**
     * @see ProgressComponent#stop()
     */
    @Override
    protected void stop()
    {
        // Does nothing when no animation is running. The fade-in thread is interrupted and joined
        // first, so only one thread at a time changes alphaLevel and the bar shapes. A fade-out
        // animator then takes over.
        if (this.animation != null)
        {
            endAnimation();
            // The fade-out animator counts alpha down from 255 on its own clock. At 0 it hides the
            // component and removes the mouse listener.
            this.animation = new Thread(this.new Animator(false));
            this.animation.start();
        }

    }

    /**
     * Stops the animation immediately, without fading out, and hides this component
     */
    public void interrupt()
    {
        // Unlike stop(), this neither waits for the animation thread nor starts a fade-out, and
        // the component is hidden straight away.
        if (this.animation != null)
        {
            this.animation.interrupt();
            this.animation = null;
            removeMouseListener(this);
            this.setVisible(false);
        }

    }

	/**
	 * Paints this component's UI: a translucent veil, the ticker and the text.
	 * @param g	Graphics object used to draw the component
	 */
	public void paintComponent(Graphics g) {
		if (this.started) {
	        int w = this.getWidth();
	        int h = this.getHeight();
			if (w == 0 || h == 0) {
				// component has not yet been assigned any space
				// on the screen, so do nothing
				return;
			}
			// The veil alpha is 70% of alphaLevel, so an alphaLevel of 255 gives 178.
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(this.hints);
			// Paint a translucent white rectangle over the entire component area
			// (blended with the components underneath)
			g2d.setColor(new Color(255,255,255,(int)(this.alphaLevel * VEIL_ALPHA)));
			g2d.fillRect(
					0,0,
					this.getWidth(),
					this.getHeight()
			);
			// Paint the ticker rectangle in the appropriate place
			for (int i = 0; i < this.getTicker().bars.length; i++) {				
				// Integer shading runs from dark to light. Bar 0 gets 224 - 128 = 96, bar 1 gets
				// 160 and bar 9 gets 224 - 12 = 212, so bar 0 leads a fading trail.
				int c = 224 - (128/(i+1));
				g2d.setColor(new Color(c,c,c,this.alphaLevel));
				g2d.fill(this.getTicker().bars[i]);
			}
			// The text goes below the lowest point of the ticker and is centred across the full
			// width.
			drawTextAt(this.getText(), this.getFont(), g2d, w, this.getTicker().maxY, this.getForeground());
		}
	}
 
	/**
	 * Local class to encapsulate the animating parts of the ticker (i.e. the Area objects)
	 */
	private class Ticker {
		/**
		 * Lowest vertical extent of all objects following ticker creation
		 */
		double maxY = 0;
		/**
		 * Individual "bars" which go together to make the ticker
		 */
		Area[] bars;
	}
	/**
	 * Method to draw a single line of text in a colour and font
	 * with the following characteristics:
	 * Horizontally centered within the width given by topX
	 * Vertically, below the specified topY position with one lead between them
	 * @param text	String containing text to be drawn
	 * @param font	Font used to draw the text
	 * @param g2	Graphics2D object used for drawing
	 * @param topX	Width, in pixels, within which text is to appear horizontally centered
	 * @param topY	Y-pixel co-ordinate under which no text will appear
	 * @param color Color used to draw the text
	 * @return		Y-pixel co-ordinate of the baseline of the drawn text, or topY if nothing was drawn
	 */
	public static double drawTextAt(String text, Font font, Graphics2D g2, int topX, double topY, Color color) {
		float start = 0;
		double bottom = topY;
		if (text != null && text.length() > 0) {
				FontRenderContext frc = g2.getFontRenderContext();
				TextLayout textLayout = new TextLayout(text, font, frc);
				Rectangle2D textBounds = textLayout.getBounds();
				g2.setColor(color);
				// Horizontal centring: a topX of 400 and a text width of 100 give a start of 150.
				start = (float)(topX - textBounds.getWidth()) / 2;
				// The baseline sits leading plus two ascents below topY. For example, topY 200,
				// leading 2 and ascent 12 give 226.
				bottom = (float)(topY + textLayout.getLeading() + (2 * textLayout.getAscent()));
				textLayout.draw(g2, start, (float)bottom);
		}
		return bottom;
	}
	/**
	 * Method to return or construct (and store) this animation's Ticker object as necessary
	 * @return	Ticker object representing the ticker, or null if the component has no size yet
	 */
	private Ticker getTicker()
	{
		// The ticker is built on the first call with a non-zero size and reused after that. It is
		// not rebuilt if the size changes later.
		if( this.ticker == null ) {
			int w = this.getWidth();
			int h = this.getHeight();
			if (w != 0 && h != 0) {
				// component has been assigned a size
				this.buildTicker(w,h);
			}
		}
		return this.ticker;
	}
	
	/**
	 * Method to construct a ticker object for this progress indicator
	 * @param w	Component width
	 * @param h	Component height
	 */
	private void buildTicker(int w, int h) {
		Area[] rectangles = new Area[BAR_COUNT];
		Point2D.Double centre = new Point2D.Double(w/2.0,h/2.0);
		double increment = 2 * Math.PI / BAR_COUNT;
		double maxY = 0;
		for (int i = 0; i < BAR_COUNT; i++) {
			// Each bar is a 5x2 rectangle with a 2 px circle at each end, giving rounded caps over
			// x 0..7.
			Rectangle2D.Double rectangle = new Rectangle2D.Double(1,0,BAR_LENGTH,BAR_WIDTH);
			Ellipse2D.Double ring1 = new Ellipse2D.Double(0,0,BAR_WIDTH,BAR_WIDTH);
			Ellipse2D.Double ring2 = new Ellipse2D.Double(BAR_LENGTH,0,BAR_WIDTH,BAR_WIDTH);
			Area story = new Area(rectangle);
			story.add(new Area(ring1));
			story.add(new Area(ring2));
			// Place the area just to the right of the centre of the ticker
			AffineTransform at = new AffineTransform();
			// The -1 offset is half of BAR_WIDTH, so the bar straddles the centre line, starting
			// CENTRE_SPACE px to the right of the centre.
			at.translate(centre.getX(),centre.getY());
			at.translate(CENTRE_SPACE,-1);
			story.transform(at);
			// Rotate the area by -i x increment around the ticker centre
			story.transform(AffineTransform.getRotateInstance(-i * increment,centre.getX(),centre.getY()));
			rectangles[i] = story;
			Rectangle2D bounds = story.getBounds2D();
			// maxY stays valid while animating, because each frame rotates all bars by exactly one
			// increment, which maps the set of bar positions onto itself.
			if(bounds.getMaxY() > maxY) maxY = bounds.getMaxY();
		}
		this.ticker = this.new Ticker();
		this.ticker.bars = rectangles;
		this.ticker.maxY = maxY;
	}
	
	/**
	 * Local class to implement Runnable to perform the progress indicator animation
	 */
    private class Animator implements Runnable
    {

    	/**
    	 * Flag to determine whether the progress indicator is being started or stopped
    	 */
    	private boolean rampUp = true;
    	
    	/**
    	 * Constructor used to pass ramp up/ramp down flag to the instance
    	 * @param rampUp	Flag indicating whether progress indicator is ramping up or down
    	 */
    	protected Animator(boolean rampUp) {
    		this.rampUp = rampUp;
    	}
    	/**
    	 * Method holding the actual code which performs the animation
    	 */
        public void run()
        {
        	// With no size there is nothing to animate, and started stays false, so nothing is
        	// painted.
        	if( getTicker() == null ) return;
  			// Determine animation centre and rotation transform required per frame
        	Point2D.Double centre = new Point2D.Double(getWidth()/2.0,getHeight()/2.0);
  			double increment = 2 * Math.PI / BAR_COUNT;
  			AffineTransform rotate = AffineTransform.getRotateInstance(increment, centre.getX(), centre.getY());
  	        long startTime = System.currentTimeMillis();
  	        started = true;
  	        // Local flag cleared once full opacity is reached, after which the ticker rotates
  	        boolean _rampUp = this.rampUp;
  	
            // Run Thread while it's been started (and not interrupted)
            while (!Thread.interrupted())
            {
            	// The fade-in thread holds the bars still until full opacity. The fade-out thread
            	// rotates them from its first frame.
            	if (!_rampUp) {
   	  				// Rotate each bar one step around the ticker centre
            		for(int i = 0; i < getTicker().bars.length; i++) {
            			ticker.bars[i].transform(rotate);
            		}
            	}
            	// Paint new highlight rectangle position
            	repaint();
            	
            	// Once full opacity is reached this branch does nothing more, and the loop only
            	// rotates until interrupted.
            	if (this.rampUp) {
            		// Animation is still ramping up (i.e. starting with zero alphas)            		
            		// Check whether desired alpha level reached yet
            		if (_rampUp) {
		                // Determine elapsed time
		                long now = System.currentTimeMillis();
		                // The ramp is linear and uses long arithmetic: 150 ms elapsed gives 255 *
		                // 150 / 300 = 127, and 255 is reached at 300 ms.
		                long elapsed = now - startTime;    	
		                // Calculate new alpha level
						alphaLevel = (int) (255 * elapsed / RAMP_DELAY);
							// Check if ready to stop ramping up i.e. reached highest opacity				
							if (alphaLevel >= 255) {
								// Yes, so set 'highest' alpha at which point the ticker will move rather than get lighter
								alphaLevel = 255;
								_rampUp = false;
							}
            		}	                   
                }
                else {
                	// Ramping down now
              		if (alphaLevel > 0) {
    	                // Determine elapsed time
    	                long now = System.currentTimeMillis();
    	                // This mirrors the fade-in: 150 ms gives 255 - 127 = 128, and the loop
    	                // ends at 300 ms.
    	                long elapsed = now - startTime;    	
    	                // Calculate new alpha level
						alphaLevel = (int) (255 - (255 * elapsed / RAMP_DELAY));
						if (alphaLevel <= 0) {
							// Ready to stop animating
							alphaLevel = 0;
							break;
						}	              			
                	} else {
                		// Already fully transparent
                		break;
                	}
                }
                // An interrupt during sleep clears the interrupt flag, so the catch must break,
                // because the loop condition would no longer see it.
                try {
                	// At 25 fps a frame takes 40 ms. The fade-in uses 10 ms steps instead, so
                	// alpha is updated more often.
                	int sleepTime = 1000/(int)fps;
                	if (_rampUp) {
                		sleepTime = 10;
                	}
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e) {
                    // thread was interrupted
                	break;
                }
                Thread.yield();
            }

                // Only the fade-out thread cleans up. An interrupted fade-in thread leaves that to
                // the fade-out started by stop().
                if (!this.rampUp)
                {
					// Make content visible and stop listening for mouse events
					started = false;
					// Repaint - in unstarted state - to erase overlay etc
					repaint();
					setVisible(false);
					removeMouseListener(ProgressInfinite.this);

                }
        }
    }
}
