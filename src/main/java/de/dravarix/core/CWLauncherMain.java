/*
 * Entry point that runs the controller's init, then start.
 */
package de.dravarix.core;

public class CWLauncherMain {
	
	public CWLauncherMain() {
		CWLauncherController.init();	
		CWLauncherController.start();
		
	}
	
	public static void main(String[] args) {
		new CWLauncherMain();
	}
	
}
