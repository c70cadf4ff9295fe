/*
 * Tests the launcher end to end through its Swing windows, with one start shared by every test.
 * startLauncher copies the files of stubs/game beside the launcher folder, clears instance folders
 * left by earlier runs and starts the controller once, so all tests work on one main window and
 * one instance list. Helpers post clicks to the event thread with later, then poll the open
 * windows with shown to find the dialog, option pane or file chooser a click opens, and answer it
 * from the test thread. The FutureTask of a click is awaited only after that answer, because a
 * modal dialog keeps the click from returning until it closes.
 */
package de.dravarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mat4dor.cwassetmanager.CWAssetManager;

import de.dravarix.core.CWLauncherController;
import de.dravarix.core.CWLauncherUtils;
import de.dravarix.core.FileUtils;
import de.dravarix.gui.CWLauncherPanel;
import de.dravarix.gui.InstanceList;
import de.dravarix.gui.InstanceListPopupMenu;
import de.dravarix.gui.LicenseDialog;
import de.dravarix.gui.instance.InstanceDialog;
import de.dravarix.instance.Instance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the launcher as a user would: started once, like CWLauncherMain, from the test class
 * path's folder (its launcher folder) inside a copy of the stand-in game installation (stubs/game).
 */
public class LauncherTest {

	/**
	 * Set once in startLauncher and read by the tests and helpers. gameFolder is the parent of
	 * launcherFolder, and the first test shows that start refuses to run when cube.exe is missing
	 * from it.
	 */
	static File launcherFolder, gameFolder;

	@BeforeClass
	public static void startLauncher() throws Exception {
		launcherFolder = CWLauncherUtils.getJarPathAsFile();
		// Canonical, so the ".." is resolved and paths built from it match the canonical paths the
		// tests compare against.
		gameFolder = new File(launcherFolder, "..").getCanonicalFile();
		// Paths are relative to the working directory, so the tests must run from the project
		// root; REPLACE_EXISTING lets a second run overwrite the files the first one copied.
		for (File file : new File("stubs/game").listFiles())
			Files.copy(file.toPath(), new File(gameFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Removes instances and shared saves from an earlier run, so names such as "Fresh" are
		// free again and entry counts start from a known list.
		for (String left : new String[] { ".instances", ".sharedSaves" })
			if (new File(launcherFolder, left).exists())
				FileUtils.deleteRecursively(new File(launcherFolder, left));
		// Made before init so the first listing already holds one instance, which the first test
		// finds as "Preset".
		new File(launcherFolder, ".instances/Preset").mkdirs();
		CWLauncherController.init();
		CWLauncherController.start();
	}

	/** Runs the action on the event thread, as a click would. */
	static FutureTask<Void> later(Runnable action) {
		// The null result makes this a Void task: get() waits for the action and rethrows any
		// failure on the event thread, assertion errors included, as an ExecutionException.
		FutureTask<Void> task = new FutureTask<Void>(action, null);
		// invokeLater, not invokeAndWait, so the test thread stays free to answer a modal dialog
		// that the action opens and waits on.
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Waits until a showing window holds a component of the type, and returns it. */
	static <T> T shown(Class<T> type) throws InterruptedException {
		// 200 rounds of 50 ms, so the search gives up after about ten seconds.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Only showing windows are searched, because getWindows also returns windows that
				// were hidden or disposed.
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/**
	 * Depth-first over the component tree; the first match in child order wins, and null means
	 * none was found.
	 */
	static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the action, answers the option pane it shows with the option and returns its message. */
	static String answer(Runnable action, Object option) throws Exception {
		// The action starts first; reply then blocks until its pane shows, and the 20-second get
		// confirms that the action returned once the pane closed.
		FutureTask<Void> done = later(action);
		String message = reply(option);
		done.get(20, TimeUnit.SECONDS);
		return message;
	}

	/** Answers the option pane that shows with the option and returns its message. */
	static String reply(final Object option) throws Exception {
		final JOptionPane pane = shown(JOptionPane.class);
		later(new Runnable() {
			public void run() {
				// Setting the value closes the pane's dialog, and the show call that opened it
				// returns this value: OK_OPTION or YES_OPTION (0), or NO_OPTION (1).
				pane.setValue(option);
			}
		}).get();
		// Read after answering; callers match on the text, for example "Rebuild successfully
		// done!".
		return String.valueOf(pane.getMessage());
	}

	/** Picks the file in the file chooser that shows. */
	static void choose(final File file) throws Exception {
		final JFileChooser chooser = shown(JFileChooser.class);
		later(new Runnable() {
			public void run() {
				// Together with approveSelection this makes the open dialog return APPROVE_OPTION
				// with this file. The file need not exist; bin/game.exe never does.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		}).get();
	}

	/** The item with the text in the popup menu, or in any menu of the main window's bar. */
	static JMenuItem item(Container menu, String text) {
		// A popup menu holds its items directly, while a menu bar holds JMenus whose items are
		// only reachable through getMenuComponents. The cast expects every child of the bar to be
		// a JMenu.
		List<Component> items = new ArrayList<Component>(Arrays.asList(menu.getComponents()));
		if (menu instanceof JMenuBar)
			for (Component bar : menu.getComponents())
				items.addAll(Arrays.asList(((JMenu) bar).getMenuComponents()));
		for (Component item : items)
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
				return (JMenuItem) item;
		throw new AssertionError(text + " not in the menu");
	}

	/** Clicks the button; like a mouse click on a menu item, it closes the open menus first. */
	static Runnable click(final AbstractButton button) {
		return new Runnable() {
			public void run() {
				// Closes any open popup, as a real click on a menu item would, so it does not stay
				// open over the next step.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				button.doClick();
			}
		};
	}

	/** Presses the mouse on the entry: a right click opens its popup menu, two clicks start it. */
	static void press(String name, final int clickCount, final boolean popupTrigger) {
		// The name must be in the list: indexOf gives -1 for a missing entry, and getCellBounds
		// has no cell to return for it.
		final InstanceList list = CWLauncherPanel.getInstance().getJListInstances();
		final int index = list.getModel().indexOf(entry(name));
		later(new Runnable() {
			public void run() {
				Rectangle cell = list.getCellBounds(index, index);
				// A right click sets button 3 and popupTrigger so the list opens its popup; a
				// double click is a button-1 press with click count 2. The point one pixel inside
				// the cell's top-left corner lands on that entry. The task is not awaited because
				// a double click can open a modal pane.
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						popupTrigger ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, cell.x + 1, cell.y + 1,
						clickCount, popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			}
		});
	}

	static InstanceListPopupMenu popup(String name) throws InterruptedException {
		press(name, 1, true);
		return shown(InstanceListPopupMenu.class);
	}

	/** Makes an instance as File > New Instance does and lists it as File > Refresh does. */
	static Instance created(final String name, final boolean sharedSaves) throws Exception {
		later(new Runnable() {
			public void run() {
				// Run on the event thread because loadInstances rebuilds the Swing list model;
				// get() waits so that entry afterwards sees the new object.
				Instance.createNew(name, sharedSaves);
				CWLauncherController.loadInstances();
			}
		}).get();
		// The listed object is returned, and the edit test checks that this same object survives a
		// rename.
		return entry(name);
	}

	static String waitFor(File file) throws Exception {
		// Waits until the file has content or about ten seconds pass; trim drops the line end the
		// writer leaves.
		for (int i = 0; i < 200 && file.length() == 0; i++)
			Thread.sleep(50);
		return new String(Files.readAllBytes(file.toPath())).trim();
	}

	static File picture(File file, int width, int height) throws Exception {
		// A black PNG of the given size, returned so the call can be passed straight to choose.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static String config(Instance instance) throws Exception {
		// instance.cfg holds key=value lines, which the tests check with contains, for example
		// "sharedSaves=true".
		return new String(Files.readAllBytes(new File(instance.getDirectory(), "instance.cfg").toPath()));
	}

	static Instance entry(String name) {
		// Exact, case-sensitive match over a snapshot of the model; null when no entry has the
		// name.
		for (Object instance : CWLauncherPanel.getInstance().getJListInstances().getModel().toArray())
			if (((Instance) instance).getName().equals(name))
				return (Instance) instance;
		return null;
	}

	@Test
	public void startOpensTheMainWindowWithTheInstancesOrRefusesOutsideTheGame() throws Exception {
		CWLauncherPanel panel = CWLauncherPanel.getInstance();
		JFrame frame = panel.getMainFrame();
		assertTrue(frame.isShowing());
		assertEquals("HyperCube ALPHA v0.2", frame.getTitle());
		assertEquals(2, panel.getMenuBar().getMenuCount());
		assertNotNull(entry("Preset"));

		File game = new File(gameFolder, "cube.exe"), aside = new File(gameFolder, "cube.aside");
		// Moving cube.exe out of the game folder makes the second start refuse. The finally moves
		// it back so later tests can start the game.
		assertTrue(game.renameTo(aside));
		try {
			// start is run through answer because its refusal is shown in a modal pane that must
			// be answered.
			String message = answer(new Runnable() {
				public void run() {
					CWLauncherController.start();
				}
			}, JOptionPane.OK_OPTION);
			assertTrue(message, message.contains("not under CW installation"));
			// The refused start leaves the existing main panel in place rather than building
			// another.
			assertSame(panel, CWLauncherPanel.getInstance());
		} finally {
			aside.renameTo(game);
		}
	}

	@Test
	public void licensesShowsTheSQLiteJDBCLicence() throws Exception {
		later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "Licenses"))).get();
		LicenseDialog dialog = shown(LicenseDialog.class);
		assertTrue(dialog.getJTextPaneSQLiteJDBC().getText().contains("Apache License"));
		// Disposed so the dialog does not stay showing for a later shown call.
		dialog.dispose();
	}

	@Test
	public void openFolderOpensTheInstanceFolderInTheFileManager() throws Exception {
		Instance instance = created("Opened", false);
		// The file manager run by the launcher in this setup writes the path it was given to this
		// log in TMPDIR; the old log is deleted first so waitFor only sees this run's output.
		File log = new File(System.getenv("TMPDIR"), "file-manager-stand-in.log");
		log.delete();
		later(click(item(popup("Opened"), "Open Folder"))).get();
		assertEquals(instance.getDirectory().getCanonicalFile(), new File(waitFor(log)).getCanonicalFile());
	}

	@Test
	public void deleteAsksAndRemovesOnlyItsOwnSaveLink() throws Exception {
		Instance deleted = created("Deleted", true), other = created("Other", true);
		// Both instances use shared saves, so this file is reachable through each Save link; it
		// still being under Other after Deleted is gone shows that delete removed only Deleted's
		// link and not the shared folder.
		Files.write(new File(CWLauncherUtils.getSharedSavesFolder(), "world.sav").toPath(), "saved".getBytes());

		// Answering NO must leave the folder and the list entry alone; only the YES answer below
		// deletes.
		assertTrue(answer(click(item(popup("Deleted"), "Delete")), JOptionPane.NO_OPTION).contains("delete"));
		assertTrue(deleted.getDirectory().exists());
		assertNotNull(entry("Deleted"));

		answer(click(item(popup("Deleted"), "Delete")), JOptionPane.YES_OPTION);
		assertFalse(deleted.getDirectory().exists());
		assertNull(entry("Deleted"));
		assertTrue(new File(other.getDirectory(), "Save/world.sav").exists());
	}

	@Test
	public void refreshListsNewFoldersWithIconAndDefaultsAndMarksChangedMods() throws Exception {
		// A folder made by hand with no instance.cfg; refresh must write the defaults
		// startExe=cube.exe and sharedSaves=false into it.
		File added = new File(launcherFolder, ".instances/Added");
		added.mkdirs();
		picture(new File(added, "icon.png"), 16, 16);
		Instance modded = created("Modded", false);
		assertFalse(modded.isNeedRebuild());
		// A new mod file that builtWith.bin does not list yet, so the next refresh marks the
		// instance for rebuild.
		new File(modded.getDirectory(), "mods/tree.cub").createNewFile();

		later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "Refresh"))).get();
		later(new Runnable() {
			public void run() {
				InstanceList list = CWLauncherPanel.getInstance().getJListInstances();
				// The renderer is called directly for a selected cell; running it inside later
				// with get() makes its assertion failures fail the test.
				JLabel drawn = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, entry("Added"), 0, true, false);
				assertEquals("Added", drawn.getText());
				assertEquals(16, drawn.getIcon().getIconWidth());
				assertEquals(list.getSelectionBackground(), drawn.getBackground());
			}
		}).get();
		String config = config(entry("Added"));
		assertTrue(config, config.contains("startExe=cube.exe") && config.contains("sharedSaves=false"));
		assertTrue(entry("Modded").isNeedRebuild());
	}

	@Test
	public void newInstanceCopiesTheGameWithIconAndSharedSavesOrRefusesItsName() throws Exception {
		final InstanceList list = CWLauncherPanel.getInstance().getJListInstances();
		// The New Instance dialog is modal, so this click finishes only when the dialog closes; it
		// is awaited after Create.
		FutureTask<Void> done = later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "New Instance")));
		final InstanceDialog dialog = shown(InstanceDialog.class);
		dialog.getJTextFieldName().setText("Fresh");
		dialog.getJCheckBoxSharedsaves().setSelected(true);
		later(new Runnable() {
			public void run() {
				// A mouse release on the icon field opens a file chooser, which is modal, so this
				// task is not awaited.
				dialog.getJTextFieldIcon().dispatchEvent(new MouseEvent(dialog.getJTextFieldIcon(), MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), 0, 1, 1, 1, false));
			}
		});
		// A 100 by 50 picture; the checks below show the stored icon.png is 64 by 64 whatever the
		// input's size or shape.
		choose(picture(new File(gameFolder, "picture.png"), 100, 50));
		later(click(dialog.getJButtonCreate())).get();
		done.get(20, TimeUnit.SECONDS);

		File folder = entry("Fresh").getDirectory();
		for (String name : new File("stubs/game").list())
			assertTrue(name, new File(folder, name).exists());
		assertTrue(new File(folder, "mods").isDirectory() && new File(folder, "builtWith.bin").exists());
		assertTrue(config(entry("Fresh")).contains("sharedSaves=true"));
		assertEquals(64, ImageIO.read(new File(folder, "icon.png")).getWidth());
		assertEquals(64, ImageIO.read(new File(folder, "icon.png")).getHeight());
		// toRealPath follows the Save link, so equal real paths mean Save points to the shared
		// saves folder.
		assertEquals(new File(launcherFolder, ".sharedSaves").toPath().toRealPath(), new File(folder, "Save").toPath().toRealPath());

		int entries = list.getModel().size();
		done = later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "New Instance")));
		final InstanceDialog refusing = shown(InstanceDialog.class);
		refusing.getJTextFieldName().setText("  ");
		assertEquals("Please enter a valid Instance Name!", answer(click(refusing.getJButtonCreate()), JOptionPane.OK_OPTION));
		// "FRESH" is refused as already used although the listed name is "Fresh", so the name
		// check ignores case; after Abort no entry and no FRESH folder may exist.
		refusing.getJTextFieldName().setText("FRESH");
		assertEquals("This Name is allready in Use!", answer(click(refusing.getJButtonCreate()), JOptionPane.OK_OPTION));
		later(click(refusing.getJButtonAbort())).get();
		done.get(20, TimeUnit.SECONDS);
		assertEquals(entries, list.getModel().size());
		assertFalse(new File(launcherFolder, ".instances/FRESH").exists());
	}

	@Test
	public void editRenamesAndSwitchesSharedSaves() throws Exception {
		Instance instance = created("Edited", false);
		// The instance's own saves: turning shared saves on must move them to Save_BAK and make
		// Save a link, and turning it off must bring them back and remove Save_BAK.
		new File(instance.getDirectory(), "Save").mkdir();
		new File(instance.getDirectory(), "Save/own.sav").createNewFile();
		edit("Edited", "Renamed", true);
		File folder = new File(launcherFolder, ".instances/Renamed");
		assertFalse(new File(launcherFolder, ".instances/Edited").exists());
		assertSame(instance, entry("Renamed"));
		assertTrue(Files.isSymbolicLink(new File(folder, "Save").toPath()));
		assertTrue(new File(folder, "Save_BAK/own.sav").exists());

		edit("Renamed", "Renamed", false);
		assertFalse(Files.isSymbolicLink(new File(folder, "Save").toPath()));
		assertTrue(new File(folder, "Save/own.sav").exists());
		assertFalse(new File(folder, "Save_BAK").exists());
		assertTrue(config(instance).contains("sharedSaves=false"));

		// An existing folder with the target name blocks the rename; the instance stays listed
		// under its old folder and the other folder keeps its file.
		File unlisted = new File(launcherFolder, ".instances/Unlisted");
		unlisted.mkdir();
		new File(unlisted, "own.sav").createNewFile();
		FutureTask<Void> done = later(click(item(popup("Renamed"), "Edit")));
		InstanceDialog refused = shown(InstanceDialog.class);
		refused.getJTextFieldName().setText("Unlisted");
		assertEquals("Unable to rename the Instance Folder!", answer(click(refused.getJButtonCreate()), JOptionPane.OK_OPTION));
		later(click(refused.getJButtonAbort())).get();
		done.get(20, TimeUnit.SECONDS);
		assertSame(instance, entry("Renamed"));
		assertTrue(folder.isDirectory() && new File(unlisted, "own.sav").exists());
	}

	static void edit(String name, String newName, boolean sharedSaves) throws Exception {
		// Opens Edit from the entry's popup, fills the dialog and presses Create, then waits for
		// the modal dialog's click to return.
		FutureTask<Void> done = later(click(item(popup(name), "Edit")));
		InstanceDialog dialog = shown(InstanceDialog.class);
		dialog.getJTextFieldName().setText(newName);
		dialog.getJCheckBoxSharedsaves().setSelected(sharedSaves);
		later(click(dialog.getJButtonCreate())).get();
		done.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void changeStartExeStoresAnExeInsideTheInstanceOnly() throws Exception {
		Instance instance = created("Exe", false);
		new File(instance.getDirectory(), "bin").mkdir();
		FutureTask<Void> done = later(click(item(popup("Exe"), "Change StartExe")));
		// Folders inside the instance are accepted so the user can browse down to an exe in them.
		assertTrue(shown(JFileChooser.class).accept(new File(instance.getDirectory(), "bin")));
		choose(new File(instance.getDirectory(), "bin/game.exe"));
		done.get(20, TimeUnit.SECONDS);
		// The exe is stored relative to the instance folder, with a forward slash.
		assertTrue(config(instance).contains("startExe=bin/game.exe"));

		done = later(click(item(popup("Exe"), "Change StartExe")));
		choose(new File(gameFolder, "cube.exe"));
		// The refusal pane appears after the chooser closes, so it is answered with reply once
		// choose returns; the stored startExe must stay unchanged.
		assertEquals("The Exe Location must be under the Instance Folder!", reply(JOptionPane.OK_OPTION));
		done.get(20, TimeUnit.SECONDS);
		assertTrue(config(instance).contains("startExe=bin/game.exe"));
	}

	@Test
	public void rebuildStoresEncodedModsInTheirDatabasesOrReportsAMissingOne() throws Exception {
		Instance instance = created("Rebuilt", false);
		// Each mod file name is paired with the number N of the dataN.db it must end up in; keys
		// are stored in lower case, so Sword.cub is looked up as sword.cub.
		String[][] mods = { { "player.cub", "1" }, { "Sword.cub", "1" }, { "hit.wav", "2" }, { "sky.png", "3" }, { "items.xml", "4" } };
		for (String[] mod : mods)
			Files.write(new File(instance.getDirectory(), "mods/" + mod[0]).toPath(), ("bytes of " + mod[0]).getBytes());
		Files.write(new File(instance.getDirectory(), "mods/unknown.cub").toPath(), "none".getBytes());

		assertEquals("Rebuild successfully done!", answer(click(item(popup("Rebuilt"), "Rebuild")), JOptionPane.OK_OPTION));
		for (String[] mod : mods) {
			byte[] encoded = ("bytes of " + mod[0]).getBytes();
			// Encodes the expected bytes in place the same way the launcher does. encode needs
			// loadTable to have run in this JVM, and the test never calls it itself.
			CWAssetManager.encode(encoded);
			assertArrayEquals(mod[0], encoded, blob(instance, mod[1], mod[0].toLowerCase()));
		}
		// unknown.cub is not stored in data1, yet builtWith.bin still lists it.
		assertNull(blob(instance, "1", "unknown.cub"));
		String builtWith = new String(Files.readAllBytes(new File(instance.getDirectory(), "builtWith.bin").toPath()));
		assertTrue(builtWith, builtWith.contains("player.cub###") && builtWith.contains("unknown.cub###"));

		File database = new File(gameFolder, "data3.db"), aside = new File(gameFolder, "data3.aside");
		// Without the game's data3.db, rebuild must report an error; the finally puts the database
		// back for later tests.
		assertTrue(database.renameTo(aside));
		try {
			assertEquals("There was an Error while rebuilding", answer(click(item(popup("Rebuilt"), "Rebuild")), JOptionPane.OK_OPTION));
		} finally {
			aside.renameTo(database);
		}
	}

	static byte[] blob(Instance instance, String database, String key) throws Exception {
		// Opens the instance's copy of dataN.db through the SQLite JDBC driver.
		Connection connection = DriverManager.getConnection("jdbc:sqlite:" + instance.getDirectory() + "/data" + database + ".db");
		try {
			PreparedStatement statement = connection.prepareStatement("SELECT value FROM blobs WHERE key = ?");
			statement.setString(1, key);
			ResultSet result = statement.executeQuery();
			// The value of the row with this key, or null when the key is absent.
			return result.next() ? result.getBytes(1) : null;
		} finally {
			connection.close();
		}
	}

	@Test
	public void doubleClickRebuildsAMarkedInstanceAndStartsItsGame() throws Exception {
		Instance instance = created("Played", false);
		// The added mod marks the instance, so the double click must rebuild it before starting;
		// builtWith.bin then lists tree.cub.
		new File(instance.getDirectory(), "mods/tree.cub").createNewFile();
		later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "Refresh"))).get();
		assertTrue(entry("Played").isNeedRebuild());

		press("Played", 2, false);
		String ran = waitFor(new File(instance.getDirectory(), "cube.ran"));
		// cube.exe writes this line into cube.ran in its working directory, which proves the game
		// ran inside the instance folder.
		assertEquals("cube.exe ran in " + instance.getDirectory().getCanonicalPath(), ran);
		assertTrue(new String(Files.readAllBytes(new File(instance.getDirectory(), "builtWith.bin").toPath())).contains("tree.cub###"));
		JFrame frame = CWLauncherPanel.getInstance().getMainFrame();
		// Starting a game iconifies the main window; it is restored for the steps and tests that
		// follow.
		assertEquals(JFrame.ICONIFIED, frame.getState());
		frame.setState(JFrame.NORMAL);

		Instance broken = created("Broken", false);
		// Points startExe at a file that does not exist, so after refresh a double click shows an
		// error pane instead of starting.
		Files.write(new File(broken.getDirectory(), "instance.cfg").toPath(), "startExe=missing.exe\nsharedSaves=false\n".getBytes());
		later(click(item(CWLauncherPanel.getInstance().getMenuBar(), "Refresh"))).get();
		press("Broken", 2, false);
		String message = reply(JOptionPane.OK_OPTION);
		assertTrue(message, message.contains("startExe of this Instance is invalid"));
		frame.setState(JFrame.NORMAL);
	}

	@Test
	public void aboutNamesTheAuthorAndCredits() throws Exception {
		String message = answer(click(item(CWLauncherPanel.getInstance().getMenuBar(), "About")), JOptionPane.OK_OPTION);
		// Only the start of the text and the credits line are checked, so the rest of the About
		// text may change.
		assertTrue(message, message.startsWith("Author:") && message.contains("Credits for CWAssetManager"));
	}
}
