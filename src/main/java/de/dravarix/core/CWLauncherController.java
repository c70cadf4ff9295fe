/*
 * Drives the launcher: init loads the asset table and installs an error-dialog handler on the
 * calling thread, then start checks that the launcher folder sits inside the game installation,
 * builds the panel and fills its instance list. loadInstances scans the .instances folder beside
 * the launcher and, for each instance, compares the stored builtWith.bin snapshot with the current
 * mods listing to set its rebuild flag, then loads its icon and settings. rebuild restores the
 * four game databases into the instance, rewrites the snapshot, and stores each mod file's encoded
 * bytes over the blob with the same key. The snapshot text comes from
 * CWLauncherUtils.getModifiedString in both places, so the two must be built the same way.
 */
package de.dravarix.core;

import com.mat4dor.cwassetmanager.CWAssetManager;

import de.dravarix.gui.CWLauncherPanel;
import de.dravarix.gui.misc.ErrorDialog;
import de.dravarix.instance.Instance;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CWLauncherController {


	public static void guiInitFinished() {

	}

	public static void init() {
		
		try {
			CWAssetManager.loadTable();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The handler covers only the thread that runs init, not threads started later.
		Thread.currentThread().setUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						// Errors and other non-Exception throwables reach the handler but produce
						// no dialog.
						if (e instanceof Exception)
							new ErrorDialog((Exception) e, true);
					}
				});
	}

	public static void start() {
		// The game is expected one level above the launcher folder, where cube.exe must exist.
		if (!isUnderCubeDir()) {
			JOptionPane
					.showMessageDialog(
							null,
							"CWLauncher is not under CW installation, please put it in a folder of liking in your CubeWorld Installation.");
			return;
		}
		final CWLauncherPanel cwLauncherPanel = new CWLauncherPanel();
		// The panel is built first because loadInstances reads the list model through
		// CWLauncherPanel.getInstance().
		loadInstances();
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				cwLauncherPanel.repaint();
			}
		});
	}

	public static void loadInstances() {
		System.out.println("Loading Instances...");
		File instanceFolder = new File(CWLauncherUtils.getJarPathAsFile()
				.getPath() + "/.instances");

		// On a first run the folder is created and the method returns before the model is cleared,
		// so the list stays as it was.
		if (!instanceFolder.exists()) {
			instanceFolder.mkdirs();
			return;
		}
		File[] directoryList = instanceFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		DefaultListModel<Instance> model = CWLauncherPanel
				.getInstance().getJListInstances().getModel();
		// Clearing first keeps repeated calls from adding each instance twice.
		model.clear();
		for (File file : directoryList) {
			Instance instanceElement = new Instance(file.getName());
			File modFolder = new File(instanceElement.getDirectory() + "/mods");
			File builtWithFile = new File(instanceElement.getDirectory()
					.getPath() + "/builtWith.bin");
			// Without a snapshot or a mods folder the rebuild flag is not set here.
			if (!builtWithFile.exists() || !modFolder.exists()) {
			} else {
				FileInputStream fis;
				try {
					fis = new FileInputStream(builtWithFile);
					// The snapshot holds one "name###timestamp" line per mod file, so adding,
					// removing, renaming or touching any mod changes its bytes.
					byte[] builtWithFileBytes = new byte[(int) builtWithFile
							.length()];
					fis.read(builtWithFileBytes);
					fis.close();
					byte[] currentBytes = CWLauncherUtils.getModifiedString(
							modFolder.listFiles()).getBytes();
					boolean equals = Arrays.equals(builtWithFileBytes,
							currentBytes);
					// For example, a mod saved again after the last rebuild gets a new timestamp,
					// the byte arrays differ, and the instance is flagged for rebuild.
					instanceElement.setNeedRebuild(!equals);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			File iconFile = new File(file, "icon.png");
			if (iconFile.exists()) {
				try {
					instanceElement.setIcon(CWLauncherIconFactory.loadImageIcon(
							iconFile.toURI().toURL(), iconFile.getName()));
				} catch (MalformedURLException e) {
					JOptionPane.showMessageDialog(
							null,
							"Unable to load icon from "
									+ instanceElement.getName());
				}
			}
			// When instance.cfg cannot be read, defaults are written so the next load finds a
			// file.
			InstanceProperties ip = new InstanceProperties(instanceElement);
			try {
				ip.load();
			} catch (IOException e) {
				System.out.println("Couldn't load Properties, creating Defaults");
				try {
					ip.saveDefaults();
				} catch (IOException e1) {
					new ErrorDialog(e1, false);
				}
			}
			
			// Each directory is listed even when its icon or settings failed to load.
			model.addElement(instanceElement);
		}
		System.out.println("Loading Instances finished!");
	}

	/**
	 * Returns false only when copying a base database fails; all later failures are only printed.
	 */
	public static boolean rebuild(Instance instance) {
		FileSystem fs = FileSystems.getDefault();
		try {
			// Copies from the game folder overwrite the instance's databases, so each rebuild
			// starts from unmodded data.
			for (String dbName : new String[] { "data1.db", "data2.db",
					"data3.db", "data4.db" }) {
				Files.copy(
						fs.getPath(CWLauncherUtils.getJarPathAsFile().getPath()
								+ "/../" + dbName),
						fs.getPath(instance.getDirectory().getPath() + "/"
								+ dbName), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		File modFolder = new File(instance.getDirectory() + "/mods");
		// With no mods folder, one is created and the method returns before any snapshot is
		// written.
		if (!modFolder.exists()) {
			modFolder.mkdirs();
			return true;
		}
		// The snapshot is written before the databases are patched; if writing it fails, patching
		// still goes on.
		File builtWith = new File(instance.getDirectory() + "/builtWith.bin");
		if (builtWith.exists())
			builtWith.delete();
		try {
			builtWith.createNewFile();
			FileOutputStream fos = new FileOutputStream(builtWith);
			try {
				fos.write(CWLauncherUtils.getModifiedString(modFolder.listFiles())
						.getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// dbIndex pairs each extension with one database: .cub with data1.db, .wav with data2.db,
		// .png with data3.db, .xml with data4.db.
		int dbIndex = 0;
		for (final String fileExtension : new String[] { ".cub", ".wav",
				".png", ".xml" }) {
			File[] fileList = modFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Only the text after the last dot counts, and case must match: "a.b.cub" is
					// taken, "A.CUB" is not.
					return name.lastIndexOf('.') >= 0
							&& name.substring(name.lastIndexOf('.')).equals(
									fileExtension);
				}
			});
			Connection conn = null;
			try {
				Class.forName("org.sqlite.JDBC");
				conn = DriverManager.getConnection("jdbc:sqlite:"
						+ instance.getDirectory().getPath() + "/data"
						+ (dbIndex + 1) + ".db");
				for (File oneFile : fileList) {
					String sql = "SELECT * FROM blobs WHERE key = ?";
					PreparedStatement statement = conn.prepareStatement(sql);
					// Keys are looked up in lower case, and a file is written only if its key
					// already exists; no rows are inserted.
					statement.setString(1, oneFile.getName().toLowerCase());
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next() && resultSet.isFirst()) {
						sql = "UPDATE blobs SET value = ? WHERE key = ?";
						PreparedStatement pstmt = conn.prepareStatement(sql);
						FileInputStream in = new FileInputStream(oneFile);
						byte[] bytes = new byte[(int) oneFile.length()];
						in.read(bytes);
						in.close();
						// The array handed to encode is what gets stored, so the blob holds
						// whatever the array contains after the call.
						CWAssetManager.encode(bytes);
						pstmt.setBytes(1, bytes);
						pstmt.setString(2, oneFile.getName().toLowerCase());
						pstmt.execute();
						pstmt.close();
					}
				}
			} catch (SQLException | ClassNotFoundException | IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			dbIndex++;
		}
		File rebuildFile = new File(instance.getDirectory(),
				"needsRebuild.tmp");
		if (rebuildFile.exists()) {
			rebuildFile.delete();
		}

		return true;
	}

	/**
	 * Looks for cube.exe in the parent of the launcher folder.
	 */
	private static boolean isUnderCubeDir() {
		File file = new File(CWLauncherUtils.getJarPathAsFile(),
				"../cube.exe");
		return file.exists();
	}

}
