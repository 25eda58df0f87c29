package ish.util;

import java.net.FileNameMap;
import java.net.URLConnection;

/**
 * Content types by file name extension, as the Java runtime knows them.
 */
public class MimeTypeUtil implements FileNameMap {

	private static MimeTypeUtil sharedInstance;

	private final FileNameMap map = URLConnection.getFileNameMap();

	private MimeTypeUtil() {
	}

	public static synchronized MimeTypeUtil sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new MimeTypeUtil();
		}
		return sharedInstance;
	}

	/**
	 * @return the content type, or null for an unknown extension
	 */
	public String getContentTypeFor(String fileName) {
		return fileName == null ? null : map.getContentTypeFor(fileName);
	}
}
