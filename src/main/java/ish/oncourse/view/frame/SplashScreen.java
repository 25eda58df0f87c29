/*
 * Shows an undecorated, fixed-size splash window in which a background image has version and build
 * labels and a credits pane placed over it at absolute positions. The constructor builds the
 * components and then fills the two labels from the application and manifest version strings.
 * Calling setCreditsVisible afterwards starts a Swing timer that scrolls the credits pane. Clicks
 * on the frame are passed to the SplashController.
 */
package ish.oncourse.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.SplashController;

import java.awt.Point;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class SplashScreen extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SplashScreen.class);

	private SplashController controller;
	/**
	 * Created by setCreditsVisible and stopped by its own action once the credits have scrolled
	 * past the view height.
	 */
	private Timer timer;

	private javax.swing.JLabel credits;
	private javax.swing.JScrollPane creditsScrollPane;
	private javax.swing.JLabel splashImage;
	private ish.view.components.Label buildVersion;
	private ish.view.components.Label version;

	/** Creates new form SplashScreen */
	public SplashScreen(SplashController controller) {
		logger.debug("init");
		this.controller = controller;
		initComponents();

		// Any version string containing "error" is replaced by a placeholder, so a failed lookup
		// shows "build xxxx" instead; a value of 1234 shows "build 1234". The manifest version
		// below follows the same rule, and each string is fetched twice.
		buildVersion.setText(AngelApp.application().getSVNVersion().indexOf("error") != -1 ? 
					"build xxxx" : 
					"build " + AngelApp.application().getSVNVersion());
		version.setText(ResourcesUtil.getFriendlyClientVersionStringFromManifest(
				this.getClass(), false).indexOf("error") != -1 ? 
				"version X.X.X" : 
				"version " + ResourcesUtil.getFriendlyClientVersionStringFromManifest(
						this.getClass(), false));
	}

	public void setCreditsVisible() {
		AbstractAction scrollAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			// Viewport y offset in pixels, advanced by one on each tick.
			int scrollPosition = 1;
			// Height of the credits view, read once when setCreditsVisible runs and used as the
			// point where scrolling stops.
			double scrollLabelHeight = creditsScrollPane.getViewport()
					.getViewSize().getHeight();

			public void actionPerformed(java.awt.event.ActionEvent action) {
				creditsScrollPane.getViewport().setViewPosition(
						new Point(0, scrollPosition));
				// The post-increment compares the old position, so the timer stops on the first
				// tick whose offset exceeds the height; at 100 ms per pixel, a 1000-pixel view
				// takes about 100 seconds.
				if (scrollPosition++ > scrollLabelHeight) {
					timer.stop();
				}

			}
		};

		timer = new Timer(100, scrollAction);
		timer.start();
	}
	
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		setMinimumSize(new java.awt.Dimension(517, 355));
		version = new ish.view.components.Label();
		creditsScrollPane = new javax.swing.JScrollPane();
		credits = new javax.swing.JLabel();
		buildVersion = new ish.view.components.Label();
		splashImage = new javax.swing.JLabel();

		// Closing this frame ends the whole JVM, not only the splash window.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setResizable(false);
		setUndecorated(true);
		addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				formMouseClicked(evt);
			}
		});
		// With no layout manager each child needs an explicit setBounds call; Swing paints
		// earlier-added children on top, so the labels and credits, added before splashImage, sit
		// over the background picture.
		setLayout(null);

		version.setFocusable(false);
		version.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
		version.setForeground(new java.awt.Color(0, 0, 0, 200));
		version.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		version.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		add(version);
		version.setBounds(345, 15, 110, 20);

		creditsScrollPane.setBorder(null);
		creditsScrollPane
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		creditsScrollPane
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		creditsScrollPane.setWheelScrollingEnabled(false);

		credits
				.setFont(ish.view.StyleManager.SmallLabelFont);
		// The leading empty paragraphs put blank space above the first heading, so the text starts
		// below the visible 105-pixel window and scrolls up into it.
		credits
				.setText("<html><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p><p></p>\n<b>Product design and programming</b><br>\nAlex Carter<br>\nJordan Blake<br>\nMorgan Reed<br>\nTaylor Quinn<br>\nCasey Lane<br><br>\n\n<b>Graphic design</b><br>\nRobin Hale<br><br>\n\n<b>Additional programming</b><br>\nJamie Stone<br>\nAvery Cole<br>\nRiley Marsh<br><br>\n\n<b>Quality assurance</b><br>\nDrew Fenn<br><br>\n\n<p>This software is copyright ish group pty ltd. 2004-2008. http://www.vendor.example/oncourse.\nAll rights reserved. No copying, resale, reverse enginering or dissasembly of\nthe software, its processes and replication techniques is permitted without \nwritten permission from ish.</p>\n<p>The software may be used only on the number of client and server computers as\nlicensed from ish.</p>\n<p>Trade marks and patents may be in force or pending in different areas for the\ntechnology, work and marketing which has gone into this software.</p>\n<p>THIS SOFTWARE IS PROVIDED 'AS IS' AND ANY EXPRESSED OR IMPLIED\nWARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES\nOF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE\nDISCLAIMED.  IN NO EVENT SHALL ISH GROUP, ITS RESELLERS OR\nITS CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL,\nSPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT\nLIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF\nUSE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND\nON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY,\nOR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT\nOF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF\nSUCH DAMAGE.</p>\n<p>Third party libraries have been used in this software, with various copyright.\nish has made use of these libraries and tools within the software.</p>\n</html>");
		credits.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		credits.setMaximumSize(new java.awt.Dimension(270, 32000));
		credits.setMinimumSize(new java.awt.Dimension(270, 407));
		// A viewport normally sizes a non-Scrollable view such as a JLabel to its preferred size,
		// so this 32000-pixel height is what scrollLabelHeight reads, and it sets how long the
		// scroll runs.
		credits.setPreferredSize(new java.awt.Dimension(270, 32000));
		credits.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		creditsScrollPane.setViewportView(credits);

		add(creditsScrollPane);
		creditsScrollPane.setBounds(195, 210, 270, 105);

		// With the pane, viewport and label all non-opaque, the splash image shows through behind
		// the credits.
		creditsScrollPane.setOpaque(false);
		creditsScrollPane.getViewport().setOpaque(false);
		credits.setOpaque(false);

		buildVersion.setFocusable(false);
		buildVersion.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		buildVersion.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		buildVersion.setFont(new java.awt.Font("Trebuchet MS", java.awt.Font.PLAIN, 9));
		buildVersion.setForeground(new java.awt.Color(0, 0, 0, 120));
		add(buildVersion);
		buildVersion.setBounds(345, 25, 110, 13);

		splashImage.setForeground(new java.awt.Color(102, 102, 102));
		splashImage
				.setIcon(ResourcesUtil.imageIcon("/resources/images/splash.jpg"));
		add(splashImage);
		// The image covers the whole 517 by 355 area set as the minimum size above, and being
		// added last it is painted beneath every other child.
		splashImage.setBounds(0, 0, 517, 355);

		pack();
	}

	private void formMouseClicked(java.awt.event.MouseEvent evt) {
		// The click is only forwarded, and the controller decides what it does.
		controller.mouseClicked();
	}

}
