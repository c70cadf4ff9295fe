/*
 * Supplies launcher icons: three bundled images are loaded from the classpath on first request,
 * scaled to 64 by 64 and cached in static fields. Two public helpers build icons from any URL, one
 * scaled and one at original size, and loadInstances uses the unscaled one for instance icons.
 */
package de.dravarix.core;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class CWLauncherIconFactory {
	private static final int IMAGE_WIDTH = 64, IMAGE_HEIGHT = 64;
	private static Icon orcHead, landscape, cubeworldFeat;

	public static Icon getOrcHead() {
		// A missing resource leaves the field null, so the lookup is repeated on every call.
		if (orcHead == null)
			orcHead = createImageIcon("/de/dravarix/res/orc_head.jpg", "");
		return orcHead;
	}
	public static Icon getLandscape() {
		if (landscape == null)
			landscape = createImageIcon("/de/dravarix/res/landscape.jpg", "");
		return landscape;
	}
	public static Icon getCubeworldFeat() {
		if (cubeworldFeat == null)
			cubeworldFeat = createImageIcon("/de/dravarix/res/cubeworld_feat.gif", "");
		return cubeworldFeat;
	}
	
	private static ImageIcon createImageIcon(String path, String description) {
		// The leading slash makes the path absolute on the classpath, so the package of
		// CWLauncherMain does not matter.
		URL imgURL = CWLauncherMain.class.getResource(path);
		if (imgURL != null) {
			ImageIcon imageIcon = new ImageIcon(imgURL);
			// Both sides are forced to 64 pixels, so images that are not square are stretched.
			return new ImageIcon(imageIcon.getImage().getScaledInstance(
					IMAGE_WIDTH, IMAGE_HEIGHT, Image.SCALE_SMOOTH),
					description);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	public static ImageIcon createImageIcon(URL imgURL, String description) {
		if (imgURL != null) {
			ImageIcon imageIcon = new ImageIcon(imgURL);
			return new ImageIcon(imageIcon.getImage().getScaledInstance(
					IMAGE_WIDTH, IMAGE_HEIGHT, Image.SCALE_SMOOTH),
					description);
		} else {
			System.err.println("Couldn't find file: " + imgURL);
			return null;
		}
	}

	public static ImageIcon loadImageIcon(URL imgURL, String description) {
		if (imgURL != null) {
			// Unlike createImageIcon, the image keeps its original size.
			return new ImageIcon(imgURL, description);
		} else {
			System.err.println("Couldn't find file: " + imgURL);
			return null;
		}
	}
}
