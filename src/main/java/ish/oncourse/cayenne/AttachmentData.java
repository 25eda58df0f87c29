/*
 * Holds an attachment's content bytes. When filled from a file, it also copies the file's size,
 * MIME type, name and image dimensions into the linked attachment info.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentData;
import ish.oncourse.common.ResourcesUtil;
import ish.util.MimeTypeUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.imageio.ImageIO;

public class AttachmentData extends _AttachmentData {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _AttachmentData._PropertyKeys;

	/**
	 * Takes the file's bytes as the content, and its size, type and (for an image) pixel size for
	 * the attachment info.
	 */
	public void setContent(File file) {
		byte[] content;
		try {
			// A read failure is rethrown unchecked with the file named, so nothing is stored when
			// the file cannot be read.
			content = ResourcesUtil.fileToByteArray(file);
		} catch (IOException e) {
			throw new RuntimeException("The file " + file + " could not be read", e);
		}
		setContent(content);
		AttachmentInfo info = getAttachmentInfo();
		// Without a linked info record only the bytes are stored.
		if (info != null) {
			info.setByteSize((long) content.length);
			info.setMimeType(MimeTypeUtil.sharedInstance().getContentTypeFor(file.getName()));
			// A name already set is kept; the file name only fills an empty one.
			if (info.getName() == null) {
				info.setName(file.getName());
			}
			BufferedImage image = null;
			try {
				// ImageIO.read gives null when no reader recognises the bytes, so both non-images
				// and unreadable images end with null dimensions.
				image = ImageIO.read(new ByteArrayInputStream(content));
			} catch (IOException e) {
				// not an image
			}
			// Setting null rather than skipping clears a pixel size left from earlier image
			// content.
			info.setPixelWidth(image == null ? null : image.getWidth());
			info.setPixelHeight(image == null ? null : image.getHeight());
		}
	}
}
