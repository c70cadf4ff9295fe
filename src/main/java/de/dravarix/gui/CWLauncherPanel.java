/*
 * Builds the main window: a static singleton panel set as the content pane of an 800x600 frame,
 * with the menu bar laid out above a scrollable single-selection instance list. Other classes
 * reach the frame and the list through getInstance, which returns null until a panel has been
 * constructed and is overwritten if a second one is made. The getters create the menu bar, scroll
 * pane and list on first use, so initialize builds them through those getters.
 */
package de.dravarix.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class CWLauncherPanel extends Panel {
	private static CWLauncherPanel instance = null;
	private static final String FRAME_TITLE = "HyperCube ALPHA v0.2";
	
	
	private JFrame mainFrame;
	
	// GUI things
	private JMenuBar menuBar;
	private JScrollPane jScrollPaneInstances;
	private InstanceList jListInstances;


	public CWLauncherPanel(){
		// Assigned before initialize and before the frame exists, so getMainFrame returns null if
		// it is called during initialize.
		instance = this;
		initialize();

		mainFrame = new JFrame(FRAME_TITLE){
			@Override
			public void dispose() {
				super.dispose();
				// force the exit after 30 seconds in case other threads keep the VM alive
				Thread exitThread = new Thread(){
					@Override
					public void run(){
						try {
							Thread.sleep(30000);
							System.exit(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				// Because it is a daemon, the timer thread does not itself keep the VM running; if
				// every other thread ends first, the VM exits without waiting the 30 seconds.
				exitThread.setDaemon(true);
				exitThread.start();
			}
		};
		// Routes the window's close button through the overridden dispose, so both closing the
		// window and the Exit menu start the forced-exit timer.
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		mainFrame.setContentPane(this);
		mainFrame.setSize(800, 600);
		mainFrame.setVisible(true);
		setVisible(true);
		
	}


	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {432, 0};
		// Row 0 is 21 px and gets no extra height (weight 0.0); row 1, the list, takes all extra
		// vertical space (weight 1.0).
		gridBagLayout.rowHeights = new int[] {21, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		GridBagConstraints gbc_menuBar = new GridBagConstraints();
		gbc_menuBar.weightx = 1.0;
		gbc_menuBar.fill = GridBagConstraints.BOTH;
		gbc_menuBar.insets = new Insets(0, 0, 6, 0);
		gbc_menuBar.anchor = GridBagConstraints.NORTHWEST;
		gbc_menuBar.gridx = 0;
		gbc_menuBar.gridy = 0;
		// The menu bar is placed as an ordinary component in the grid's top row, not installed
		// with setJMenuBar.
		add(getMenuBar(), gbc_menuBar);
		
		GridBagConstraints gbc_jScrollPaneInstances = new GridBagConstraints();
		gbc_jScrollPaneInstances.insets = new Insets(6, 12, 12, 12);
		gbc_jScrollPaneInstances.fill = GridBagConstraints.BOTH;
		gbc_jScrollPaneInstances.gridx = 0;
		gbc_jScrollPaneInstances.gridy = 1;
		add(getJScrollPaneInstances(), gbc_jScrollPaneInstances);
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}
	
	public static CWLauncherPanel getInstance() {
		return instance;
	}
	
	public JMenuBar getMenuBar(){
		if (menuBar == null){
			menuBar = new CWLauncherMenuBar();
		}
		return menuBar;
	}
	
	public JScrollPane getJScrollPaneInstances(){
		if (jScrollPaneInstances == null){
			jScrollPaneInstances = new JScrollPane();
			jScrollPaneInstances.setViewportView(getJListInstances());
		}
		return jScrollPaneInstances;
	}
	
	public InstanceList getJListInstances(){
		if(jListInstances==null){
			jListInstances = new InstanceList();
			jListInstances.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return jListInstances;
	}
}
