/*
 * Hands a URL to the desktop's browser through java.awt.Desktop. Missing desktop support and
 * addresses that cannot become a URI both surface as IOException; opening the services page only
 * logs such a failure.
 */
package ish.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Opens web pages in the system's browser.
 */
public class URILauncher {

	private static final Logger logger = Logger.getLogger(URILauncher.class);

	public static final String WHATS_THIS_URL = "http://www.vendor.example/services";

	private URILauncher() {
	}

	public static void openURL(URL url) throws IOException {
		// Fails before converting the address when the system is headless or cannot browse.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser can be started here to open " + url);
		}
		try {
			Desktop.getDesktop().browse(url.toURI());
		} catch (URISyntaxException e) {
			throw new IOException("Not a valid address: " + url, e);
		}
	}

	public static void openURL(String url) throws IOException {
		// Text without a known protocol makes the URL constructor throw MalformedURLException,
		// which is an IOException.
		openURL(new URL(url));
	}

	/**
	 * Opens the page that explains the services; a failure is only logged.
	 */
	public static void openWhatsThisURL() {
		try {
			openURL(WHATS_THIS_URL);
		} catch (IOException e) {
			logger.warn("Cannot open " + WHATS_THIS_URL, e);
		}
	}
}
