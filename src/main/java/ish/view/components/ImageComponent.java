package ish.view.components;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Shows the image of its property key, scaled to fit and keeping its proportions. The value may
 * be the image's bytes, an image or icon, or an attachment whose data holds the bytes. Without an
 * image it shows the placeholder, if one is set.
 */
public class ImageComponent extends CustomComponent {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ImageComponent.class);

	private static final String ATTACHMENT_CONTENT_KEY = "attachmentData.content";

	private ImageIcon placeholder;
	private ImageIcon image;

	public ImageComponent() {
		super();
		setLayout(null);
	}

	public void setDisplayImagePlaceholderWhenNull(ImageIcon placeholder) {
		this.placeholder = placeholder;
		repaint();
	}

	@Override
	protected boolean loadData() {
		boolean changed = super.loadData();
		if (changed) {
			image = toImage(getCurrentValue());
			repaint();
		}
		return changed;
	}

	private ImageIcon toImage(Object value) {
		if (value instanceof PersistentObject) {
			try {
				value = ((PersistentObject) value).getValueForKey(ATTACHMENT_CONTENT_KEY);
			} catch (Exception e) {
				logger.debug("(" + getPropertyKey() + ") no image data in " + value, e);
				return null;
			}
		}
		if (value instanceof byte[] && ((byte[]) value).length > 0) {
			ImageIcon icon = new ImageIcon((byte[]) value);
			// a width of -1 means the bytes are no image
			return icon.getIconWidth() > 0 ? icon : null;
		}
		if (value instanceof ImageIcon) {
			return (ImageIcon) value;
		}
		if (value instanceof Image) {
			return new ImageIcon((Image) value);
		}
		return null;
	}

	public Icon getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		ImageIcon shown = image != null ? image : placeholder;
		if (shown == null || shown.getIconWidth() <= 0 || shown.getIconHeight() <= 0) {
			return;
		}
		double scale = Math.min(1.0, Math.min((double) getWidth() / shown.getIconWidth(), (double) getHeight()
				/ shown.getIconHeight()));
		int w = (int) (shown.getIconWidth() * scale);
		int h = (int) (shown.getIconHeight() * scale);
		g.drawImage(shown.getImage(), (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
	}
}
