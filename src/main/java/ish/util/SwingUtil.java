package ish.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SwingUtil {

	private SwingUtil() {
	}

	/**
	 * Asks for a file to write.
	 *
	 * @param dir the folder to start in, or null for the user's default
	 * @param fileName the suggested name, without extension
	 * @param extension added to the chosen name when it lacks it
	 * @param confirmOverwrite ask before an existing file is chosen
	 * @return the file, or null when the dialog was cancelled
	 */
	public static File saveFileDialog(Component parent, File dir, String title, String fileName, String extension, boolean confirmOverwrite) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle(title);
		if (extension != null && extension.length() > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
		}
		if (fileName != null && fileName.length() > 0) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), withExtension(fileName, extension)));
		}
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		File file = chooser.getSelectedFile();
		file = new File(file.getParentFile(), withExtension(file.getName(), extension));
		if (confirmOverwrite && file.exists()
				&& JOptionPane.showConfirmDialog(parent, "The file " + file.getName() + " exists already. Replace it?", title,
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return null;
		}
		return file;
	}

	private static String withExtension(String name, String extension) {
		if (extension == null || extension.length() == 0 || name.toLowerCase().endsWith("." + extension.toLowerCase())) {
			return name;
		}
		return name + "." + extension;
	}

	/**
	 * Asks for an existing file.
	 *
	 * @param extension only files with it are offered; null or empty offers all
	 * @return the file, or null when the dialog was cancelled
	 */
	public static File selectFileDialog(Component parent, File dir, String title, String extension) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle(title);
		if (extension != null && extension.length() > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
		}
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	/**
	 * Asks for a folder.
	 *
	 * @return the folder, or null when the dialog was cancelled
	 */
	public static File selectDirDialog(Component parent, File dir, String title) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	/**
	 * @return the component's top left corner in the coordinates of its window's layered pane,
	 *         where popups such as the clairvoyance list are placed
	 */
	public static Point getLocationWithinTheFrame(Component component) {
		JRootPane rootPane = SwingUtilities.getRootPane(component);
		if (rootPane == null) {
			return component.getLocation();
		}
		return SwingUtilities.convertPoint(component, 0, 0, rootPane.getLayeredPane());
	}

	/**
	 * A popup is asked for by the platform's trigger, a right click, or a control click on a Mac.
	 */
	public static boolean isMouseEventAPopupTrigger(MouseEvent e) {
		return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)
				|| (RuntimeUtil.isRunningOnMac() && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
	}

	/**
	 * Tiles the image over the rectangle. A missing or empty image paints nothing.
	 */
	public static void fillTexture(Graphics2D g, Image image, int x, int y, int width, int height) {
		if (image == null || width <= 0 || height <= 0) {
			return;
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0) {
			return;
		}
		BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D tg = tile.createGraphics();
		tg.drawImage(image, 0, 0, null);
		tg.dispose();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new TexturePaint(tile, new Rectangle(x, y, w, h)));
		g2.fillRect(x, y, width, height);
		g2.dispose();
	}
}
