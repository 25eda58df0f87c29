package ish.util;

import ish.view.frame.ErrorDialog;
import ish.view.frame.IshFrame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that shows the error dialog when an error is logged, one dialog at a time. The
 * error report service can't be had: a report the user sends is only logged, and the user is told
 * that it could not be sent.
 */
public class Log4jErrorAppender extends AppenderSkeleton implements Log4jErrorAppenderClient {
	private static final Logger logger = Logger.getLogger(Log4jErrorAppender.class);

	private volatile boolean showing = false;

	public Log4jErrorAppender() {
		setThreshold(Level.ERROR);
	}

	@Override
	protected void append(LoggingEvent event) {
		if (showing) {
			return;
		}
		showing = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ErrorDialog(Log4jErrorAppender.this).setVisible(true);
			}
		});
	}

	public void dialogReturnOK(String email, String description) {
		showing = false;
		logger.info("error report from " + email + ": " + description);
		IshFrame.createGlobalModalDialog("The error report could not be sent: there is no error report service.", "Error report",
				JOptionPane.WARNING_MESSAGE);
	}

	public void dialogReturnCancel() {
		showing = false;
	}

	public void close() {
	}

	public boolean requiresLayout() {
		return false;
	}
}
