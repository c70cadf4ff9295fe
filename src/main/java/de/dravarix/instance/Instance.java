/*
 * Manages a named game instance kept in its own folder under ".instances" next to the launcher
 * jar. createNew copies the listed game files from the directory above the launcher into a new
 * folder and shows a dialog listing any that failed. It then adds a builtWith.bin file and a mods
 * folder, flags the instance for rebuild and saves its properties. start runs a rebuild first when
 * that flag is set, minimizes the launcher window and runs startExe from the instance folder. Only
 * the sharedSaves and startExe setters save properties straight away.
 */
package de.dravarix.instance;

import de.dravarix.core.CWLauncherController;
import de.dravarix.core.CWLauncherUtils;
import de.dravarix.core.InstanceProperties;
import de.dravarix.gui.CWLauncherPanel;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Instance {
	
	/**
	 * Each name is copied into every new instance; a missing file is listed for manual copying
	 * rather than stopping creation.
	 */
	private static final String[] filesToCopy = new String[] {
		"cube.exe"
		,"cursor.plx"
		,"data1.db"
		,"data2.db"
		,"data3.db"
		,"data4.db"
		,"db.dat"
		,"FreeImage.dll"
		,"gui.plx"
		,"help.plx"
		,"interface.plx"
		,"msvcp110.dll"
		,"msvcr110.dll"
		,"options.cfg"
		,"quest-tag.plx"
		,"resource1.dat"
		,"resource2.dat"
		,"start.plx"
		,"vccorlib110.dll"
		,"XAudio2_8.dll"
		,"zlib1.dll"
	};
	
	
	
	private String name					= "UNKNOWN";
	private Icon icon					= null;
	/**
	 * createNew sets this so the first start runs a rebuild; start itself never clears it.
	 */
	private boolean needRebuild		= false;
	private boolean sharedSaves		= false;
	private String startExe			= "cube.exe";
	
	public Instance(String name){
		this.name = name;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Icon getIcon() {
		return icon;
	}
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	public boolean isNeedRebuild() {
		return needRebuild;
	}
	public void setNeedRebuild(boolean needRebuild) {
		this.needRebuild = needRebuild;
	}
	public boolean isSharedSaves() {
		return sharedSaves;
	}
	public void setSharedSaves(boolean sharedSaves) {
		this.sharedSaves = sharedSaves;
		triggerSaveInstanceProperties();
	}
	public String getStartExe() {
		return startExe;
	}
	public void setStartExe(String startExe) {
		this.startExe = startExe;
		triggerSaveInstanceProperties();
	}



	/**
	 * The path is built from the current name, so after setName it points at a different folder
	 * and the old folder is not renamed.
	 */
	public File getDirectory(){
		return new File(CWLauncherUtils.getJarPathAsFile().getPath() + "/.instances/" + name);
	}
	
	/**
	 * Save errors are only printed, so callers cannot tell that a save failed.
	 */
	public void triggerSaveInstanceProperties(){
		InstanceProperties ip = new InstanceProperties(this);
		try {
			ip.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void start(){
		if(needRebuild)CWLauncherController.rebuild(this);
		CWLauncherPanel.getInstance().getMainFrame().setState(JFrame.ICONIFIED);
		String instancePath = getDirectory().getPath();
		Runtime rt = Runtime.getRuntime();
		
		try {
			// The executable is resolved inside the instance folder and runs with that folder as
			// its working directory, so relative game files load from the instance copy.
			rt.exec(new String[]{instancePath + "/" + startExe}, null, new File(instancePath));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "The specified startExe of this Instance is invalid:\n" + getName() + " : " + getStartExe());
		} 
	}

	

	
	public static Instance createNew(String name, boolean sharedSaves){
		File newFolder = new File(CWLauncherUtils.getJarPathAsFile().getPath() + "/.instances/" + name);
		// The mkdirs result is not checked; if it fails, every copy below fails and is listed in
		// the dialog.
		if(!newFolder.exists())newFolder.mkdirs();
		List<String> unableToCopyList = new ArrayList<String>();
		FileSystem fs = FileSystems.getDefault();
		
		// game files are taken from the directory above the launcher
		for(String oneFileToCopy : filesToCopy){
			try {
				// REPLACE_EXISTING lets createNew run again on an existing name, overwriting files
				// already there.
				Files.copy(fs.getPath(CWLauncherUtils.getJarPathAsFile().getPath() + "/../" + oneFileToCopy), 
						fs.getPath(newFolder.getPath() + "/" + oneFileToCopy),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				unableToCopyList.add(oneFileToCopy);
			}
		}
		if(!unableToCopyList.isEmpty()){
			StringBuffer sb = new StringBuffer();
			for(String unableFile : unableToCopyList){
				sb.append(" - " + unableFile + "\n");
			}
			JOptionPane.showMessageDialog(null, "During the Copy Process some files could not be copied.\n"
					+ "Please copy the following Files manually:\n" + sb.toString());
		}
		
		try {
			File builtWithFile = new File(newFolder.getPath() + "/builtWith.bin");
			builtWithFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File modsFolder = new File(newFolder.getPath() + "/mods");
		if(!modsFolder.exists())modsFolder.mkdirs();
		
		Instance instance = new Instance(name);
		instance.setNeedRebuild(true);
		// setSharedSaves already saves the properties once, before the symlink step; the explicit
		// save below runs after it.
		instance.setSharedSaves(sharedSaves);
		if(sharedSaves)CWLauncherUtils.createSharedSaveSymlink(instance);
		
		try {
			InstanceProperties ip = new InstanceProperties(instance);
			ip.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return instance;
	}

}
