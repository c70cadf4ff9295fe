package de.dravarix.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
	/**
	 * Deletes children before their parent, because a non-empty directory cannot be deleted. The
	 * first failure stops the whole deletion. A symbolic link is deleted, not followed, so the
	 * folder it points to keeps its files.
	 */
	public static void deleteRecursively(File f) throws IOException {
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
			for (File c : f.listFiles())
				deleteRecursively(c);
		if (!f.delete())
			throw new FileNotFoundException("Failed to delete file: " + f);
	}
}
