/*
 * Builds the launcher's menu bar with a File menu (new instance, refresh, exit) and a Help menu
 * (about, licenses). Each item gets an anonymous listener that passes work to a dialog, to the
 * static controller, or to the main frame held by the panel singleton, so Exit depends on a
 * CWLauncherPanel having been constructed first.
 */
package de.dravarix.gui;

import de.dravarix.core.CWLauncherController;
import de.dravarix.gui.instance.InstanceDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class CWLauncherMenuBar extends JMenuBar {

	/**
	 * The order of the add calls sets the left-to-right order of the menus: File, then Help.
	 */
	public CWLauncherMenuBar(){
		add(getFileMenu());
		add(getHelpMenu());
	}
	
	private JMenu getFileMenu(){
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(getJMenuItemNewInstance());
		fileMenu.add(getJMenuItemRefresh());
		fileMenu.addSeparator();
		fileMenu.add(getJMenuItemExit());
		return fileMenu;
	}

	/**
	 * Overrides JMenuBar's accessor, but each call builds and returns a new Help menu instead of
	 * one kept in a field.
	 */
	@Override
	public JMenu getHelpMenu(){
		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(getJMenuItemAbout());
		helpMenu.add(getJMenuItemLicenses());
		return helpMenu;
	}

	private JMenuItem getJMenuItemLicenses(){
		JMenuItem menuItem = new JMenuItem("Licenses");
		menuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				LicenseDialog licenseDialog = new LicenseDialog();
				licenseDialog.setVisible(true);
			}
		});
		return menuItem;
	}
	private JMenuItem getJMenuItemRefresh(){
		JMenuItem menuItem = new JMenuItem("Refresh");
		menuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reloads the instance list through the controller, the same call the Delete popup
				// action makes after removing a folder.
				CWLauncherController.loadInstances();
			}
		});
		return menuItem;
	}
	
	private JMenuItem getJMenuItemExit(){
		JMenuItem menuItem = new JMenuItem("Exit");
		menuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Goes through the frame's overridden dispose, which closes the window and starts
				// the delayed forced exit, instead of calling System.exit here.
				CWLauncherPanel.getInstance().getMainFrame().dispose();
			}
		});
		return menuItem;
	}
	
	private JMenuItem getJMenuItemAbout() {
		JMenuItem menuItem = new JMenuItem("About");
		menuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(null, "Author: ExampleDev (Alex)\nCredits for CWAssetManager, used in this launcher: SampleContributor" );
			}
		});
		return menuItem;
	}
	
	private JMenuItem getJMenuItemNewInstance() {
		JMenuItem menuItem = new JMenuItem("New Instance");
		menuItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes true, while the Edit popup item opens the same dialog with false.
				InstanceDialog instanceDialog = new InstanceDialog(true);
				instanceDialog.setVisible(true);
			}
		});
		return menuItem;
	}
	
}
