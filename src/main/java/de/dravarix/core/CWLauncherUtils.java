/*
 * Helpers for the controller: they find the launcher folder through the system class loader's "."
 * resource, build the text snapshot of mod file names and modification times used to detect mod
 * changes, convert images, and link an instance's Save folder to a shared one.
 */
package de.dravarix.core;

import de.dravarix.instance.Instance;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

public class CWLauncherUtils {

	/**
	 * Timestamps have whole-second resolution and use the default time zone, so two edits within
	 * one second give the same snapshot.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");
	private static FileSystem fs = FileSystems.getDefault();

	public static String getJarPath() {
		try {
			// Decoding turns escapes such as %20 back into spaces.
			return URLDecoder.decode(ClassLoader.getSystemClassLoader()
					.getResource(".").getPath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static File getJarPathAsFile() {
		try {
			// Converting through a URI also resolves escaped characters, giving a usable File.
			return new File(ClassLoader.getSystemClassLoader()
					.getResource(".").toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getModifiedString(File[] files) {
		StringBuffer sb = new StringBuffer();
		// Lines follow the array order, and listFiles gives no fixed order, so the same files
		// listed differently give a different snapshot.
		for (File file : files) {
			sb.append(file.getName() + "###"
					+ sdf.format(file.lastModified()) + "\n");
		}
		return sb.toString();
	}

	public static BufferedImage toBufferedImage(Image img) {
		// An image that is already a BufferedImage is returned as is, not copied.
		if (img instanceof BufferedImage)
			return (BufferedImage) img;

		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(img.getWidth(null),
				img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();

		return bimage;
	}

	public static File getSharedSavesFolder() {
		File sharedSavesDir = new File(getJarPathAsFile().getPath()
				+ "/.sharedSaves");
		// The shared folder is created on first use.
		if (!sharedSavesDir.exists())
			sharedSavesDir.mkdirs();
		return sharedSavesDir;
	}

	public static void createSharedSaveSymlink(Instance instance) {
		File saveFolder = new File(instance.getDirectory().getPath()
				+ "/Save");
		try {
			// The link is created at the instance's Save path and points to the shared folder; an
			// existing Save entry or missing link rights make it fail, which only shows a message.
			Files.createSymbolicLink(fs.getPath(saveFolder.getPath()),
					fs.getPath(getSharedSavesFolder().getPath()));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Creation of the SharedSaves Symlink of Instance '"
							+ instance.getName() + "' failed!");
		}
	}
}
