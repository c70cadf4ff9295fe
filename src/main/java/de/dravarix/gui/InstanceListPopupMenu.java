/*
 * Builds the right-click menu for one row of the instance list, with edit, change start exe,
 * rebuild, open folder and delete. The constructor reads the Instance at the given index once, and
 * every action works on that captured object, so the menu must be built while the index is still
 * valid, as InstanceList does right after selecting the row. Disk changes go through the
 * controller and FileUtils, and delete ends with a full reload of the list.
 */
package de.dravarix.gui;

import de.dravarix.core.CWLauncherController;
import de.dravarix.core.FileUtils;
import de.dravarix.gui.instance.InstanceDialog;
import de.dravarix.instance.Instance;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class InstanceListPopupMenu extends JPopupMenu {

	private InstanceList instanceList;
	
	private int selectedIndex;
	private Instance selectedInstance;
	
	public InstanceListPopupMenu(InstanceList instanceList, int selectedIndex) {
		this.instanceList = instanceList;
		this.selectedIndex = selectedIndex;
		// DefaultListModel.get throws ArrayIndexOutOfBoundsException if the index is outside the
		// model.
		selectedInstance = instanceList.getModel().get(selectedIndex);
		buildMenu();
	}
	private void buildMenu(){
		add(getJPopupItemEdit());
		add(getJPopupItemChangeStartExe());
		add(getJPopupItemRebuild());
		add(getJPopupItemOpenFolder());
		addSeparator();
		add(getJPopupItemDelete());
	}
	
	private JMenuItem getJPopupItemChangeStartExe(){
		JMenuItem changeStartExe = new JMenuItem("Change StartExe");
		changeStartExe.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the instance folder, so the user starts where the path
				// check below requires the file to be.
				JFileChooser openExeChooser = new JFileChooser(selectedInstance.getDirectory());
				openExeChooser.setFileFilter(new FileFilter() {
					@Override
					public String getDescription() {
						return "*.exe (in Instance Folder)";
					}

					@Override
					public boolean accept(File f) {
						String filename = f.getName();

						// With no dot, lastIndexOf returns -1, so substring(0) yields the whole
						// name, and a file named "exe" would pass. The check is case-sensitive, so
						// ".EXE" fails; directories pass, so the chooser can move into subfolders.
						if (f.isDirectory()) return true;
						int posLastDot = filename.lastIndexOf('.');
						String ending = filename.substring(posLastDot + 1);
						return ending.equals("exe");
					}
				});
				int openDialogResult = openExeChooser.showOpenDialog(InstanceListPopupMenu.this);
				if(openDialogResult==JFileChooser.APPROVE_OPTION){
					File file = openExeChooser.getSelectedFile();
					// file in dir? (instance location)
					if(!(file.getPath().startsWith(selectedInstance.getDirectory().getPath() + File.separator))){
						JOptionPane.showMessageDialog(InstanceListPopupMenu.this, "The Exe Location must be under the Instance Folder!");
					}
					else{
						// Cuts off the directory path and one separator character, so
						// /games/a/bin/run.exe becomes bin/run.exe and the stored start exe is
						// relative to the instance folder.
						String exeLocation = file.getPath().substring(selectedInstance.getDirectory().getPath().length()+1);
						System.out.println("ExeLocation: "+exeLocation);
						selectedInstance.setStartExe(exeLocation);
					}
				}
			}
		});
		return changeStartExe;

	}
	
	private JMenuItem getJPopupItemRebuild() {
		JMenuItem rebuild = new JMenuItem("Rebuild");
		rebuild.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean rebuildOk = CWLauncherController.rebuild(selectedInstance);
				// The controller reports success as a boolean, and the dialog shows one of two
				// fixed messages; no detail of a failure reaches the user.
				JOptionPane.showMessageDialog(null, (rebuildOk ? "Rebuild successfully done!" : "There was an Error while rebuilding"));
			}
		});
		return rebuild;

	}
	
	private JMenuItem getJPopupItemOpenFolder() {
		JMenuItem openFolder = new JMenuItem("Open Folder");
		openFolder.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().open(selectedInstance.getDirectory());
				} catch (IOException | IllegalArgumentException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, "Unable to open the Instance Folder!");
				}
			}
		});
		return openFolder;

	}
	
	private JMenuItem getJPopupItemDelete() {
		JMenuItem delete = new JMenuItem("Delete");
		delete.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int confResult = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete this instance?", "Are you Sure?", JOptionPane.YES_NO_OPTION);
				if (confResult == JOptionPane.YES_OPTION) {
					try {
						// If deletion fails partway, the error is only printed and the reload
						// below still runs, so the list shows whatever instances remain on disk.
						FileUtils.deleteRecursively(selectedInstance.getDirectory());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// reload all instance to see the deletion
					CWLauncherController.loadInstances();
				}
			}
		});
		return delete;
		
	}

	private JMenuItem getJPopupItemEdit() {
		JMenuItem edit = new JMenuItem("Edit");
		edit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				InstanceDialog instanceDialog = new InstanceDialog(false);
				instanceDialog.setVisible(true);
			}
		});
		return edit;

	}
}
