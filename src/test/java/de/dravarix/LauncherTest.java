package de.dravarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dravarix.core.CWLauncherController;
import de.dravarix.core.CWLauncherUtils;
import de.dravarix.core.FileUtils;
import de.dravarix.gui.CWLauncherPanel;
import de.dravarix.gui.InstanceList;
import de.dravarix.gui.InstanceListPopupMenu;
import de.dravarix.gui.LicenseDialog;
import de.dravarix.instance.Instance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the launcher as a user would: started once, like CWLauncherMain, from the test class
 * path's folder (its launcher folder) inside a copy of the stand-in game installation (stubs/game).
 */
public class LauncherTest {

	static File launcherFolder, gameFolder;

	@BeforeClass
	public static void startLauncher() throws Exception {
		launcherFolder = CWLauncherUtils.getJarPathAsFile();
		gameFolder = new File(launcherFolder, "..").getCanonicalFile();
		for (File file : new File("stubs/game").listFiles())
			Files.copy(file.toPath(), new File(gameFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String left : new String[] { ".instances", ".sharedSaves" })
			if (new File(launcherFolder, left).exists())
				FileUtils.deleteRecursively(new File(launcherFolder, left));
		new File(launcherFolder, ".instances/Preset").mkdirs();
		CWLauncherController.init();
		CWLauncherController.start();
	}

	/** Runs the action on the event thread, as a click would. */
	static FutureTask<Void> later(Runnable action) {
		FutureTask<Void> task = new FutureTask<Void>(action, null);
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Waits until a showing window holds a component of the type, and returns it. */
	static <T> T shown(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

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
	static String answer(Runnable action, final Object option) throws Exception {
		FutureTask<Void> done = later(action);
		final JOptionPane pane = shown(JOptionPane.class);
		later(new Runnable() {
			public void run() {
				pane.setValue(option);
			}
		});
		done.get(20, TimeUnit.SECONDS);
		return String.valueOf(pane.getMessage());
	}

	/** The item with the text in the popup menu, or in any menu of the main window's bar. */
	static JMenuItem item(Container menu, String text) {
		if (menu instanceof JMenuBar) {
			for (Component bar : menu.getComponents())
				for (Component item : ((JMenu) bar).getMenuComponents())
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
						return (JMenuItem) item;
		}
		for (Component item : menu.getComponents())
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
				return (JMenuItem) item;
		throw new AssertionError(text + " not in the menu");
	}

	static Runnable click(final AbstractButton button) {
		return new Runnable() {
			public void run() {
				button.doClick();
			}
		};
	}

	/** Presses the mouse on the entry: a right click opens its popup menu, two clicks start it. */
	static void press(String name, final int clickCount, final boolean popupTrigger) {
		final InstanceList list = CWLauncherPanel.getInstance().getJListInstances();
		final int index = list.getModel().indexOf(entry(name));
		later(new Runnable() {
			public void run() {
				Rectangle cell = list.getCellBounds(index, index);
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
				Instance.createNew(name, sharedSaves);
				CWLauncherController.loadInstances();
			}
		}).get();
		return entry(name);
	}

	static String waitFor(File file) throws Exception {
		for (int i = 0; i < 200 && !file.exists(); i++)
			Thread.sleep(50);
		return new String(Files.readAllBytes(file.toPath())).trim();
	}

	static Instance entry(String name) {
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
		assertTrue(game.renameTo(aside));
		try {
			String message = answer(new Runnable() {
				public void run() {
					CWLauncherController.start();
				}
			}, JOptionPane.OK_OPTION);
			assertTrue(message, message.contains("not under CW installation"));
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
		dialog.dispose();
	}

	@Test
	public void openFolderOpensTheInstanceFolderInTheFileManager() throws Exception {
		Instance instance = created("Opened", false);
		File log = new File(System.getenv("TMPDIR"), "file-manager-stand-in.log");
		log.delete();
		later(click(item(popup("Opened"), "Open Folder"))).get();
		assertEquals(instance.getDirectory().getCanonicalFile(), new File(waitFor(log)).getCanonicalFile());
	}

	@Test
	public void deleteAsksAndRemovesOnlyItsOwnSaveLink() throws Exception {
		Instance deleted = created("Deleted", true), other = created("Other", true);
		Files.write(new File(CWLauncherUtils.getSharedSavesFolder(), "world.sav").toPath(), "saved".getBytes());

		assertTrue(answer(click(item(popup("Deleted"), "Delete")), JOptionPane.NO_OPTION).contains("delete"));
		assertTrue(deleted.getDirectory().exists());
		assertNotNull(entry("Deleted"));

		answer(click(item(popup("Deleted"), "Delete")), JOptionPane.YES_OPTION);
		assertFalse(deleted.getDirectory().exists());
		assertNull(entry("Deleted"));
		assertTrue(new File(other.getDirectory(), "Save/world.sav").exists());
	}
}
