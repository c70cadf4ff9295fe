package de.dravarix.gui.misc;

import de.dravarix.core.CWLauncherUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class IconFileChooser extends JFileChooser {

	public IconFileChooser(){
		setFileSelectionMode(JFileChooser.FILES_ONLY);
		setFileFilter(new FileFilter() {
			public String getDescription(){
				return Arrays.toString(ImageIO.getReaderFormatNames());
			}

			// The extension match is case-sensitive, and a name without a dot is compared as a
			// whole against the format names.
			public boolean accept(File f){
				if (f.isDirectory()) return true;
				String fileName = f.getName();
				String fileEnding = fileName.substring(fileName.lastIndexOf('.') + 1);
				for (String validFormat : ImageIO.getReaderFormatNames())
					if (validFormat.equals(fileEnding))
						return true;
				return false;
			}
		});
	}

	/**
	 * Writes the selected image scaled to 64x64 as icon.png in the directory; returns false when
	 * nothing is selected, the file holds no readable image or an I/O error happens.
	 */
	public boolean convertAndSave(File saveToDir){
		File selectedFile = getSelectedFile();
		if (selectedFile == null) return false;
		try {
			BufferedImage image = ImageIO.read(selectedFile);
			// ImageIO.read returns null for unreadable formats.
			if (image == null) return false;
			Image scaledInstance = image.getScaledInstance(64, 64, Image.SCALE_SMOOTH);
			File outputFile = new File(saveToDir, "icon.png");
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			ImageIO.write(CWLauncherUtils.toBufferedImage(scaledInstance), "png", outputFile);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
