/*
 * Keeps an instance's two settings, startExe and sharedSaves, as a properties file named
 * instance.cfg in the instance directory. load copies the file's values into the Instance, while
 * save and saveDefaults set the values and then rewrite the whole file.
 */
package de.dravarix.core;

import de.dravarix.instance.Instance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class InstanceProperties extends Properties {
	private Instance instance;
	
	public InstanceProperties(Instance instance) {
		this.instance = instance;
	}
	
	public void load() throws IOException {
		FileInputStream fis = new FileInputStream(new File(instance.getDirectory()+"/instance.cfg"));
		try {
			load(fis);
		} finally {
			fis.close();
		}
		instance.setStartExe((String) get("startExe")); 
		// Only the exact text "true" turns shared saves on; any other value turns them off.
		instance.setSharedSaves(((String)get("sharedSaves")).equals("true"));
	}
	
	public void save() throws IOException {
		setProperty("startExe", instance.getStartExe());
		setProperty("sharedSaves", instance.isSharedSaves() ? "true" : "false");
		_save();
	}	
	/**
	 * Writes the default settings to the instance config, replacing any existing file.
	 */
	public void saveDefaults() throws IOException {
		setProperty("startExe", "cube.exe");
		setProperty("sharedSaves", "false");
		_save();
	}
	/**
	 * The file is deleted and created again, then stored with an empty comment line above the date
	 * line that store adds.
	 */
	private void _save() throws IOException {
		File file = new File(instance.getDirectory()+"/instance.cfg");
		if(file.exists())
			file.delete();
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			store(fos, "");
		} finally {
			fos.close();
		}
	}

}
