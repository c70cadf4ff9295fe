/*
 * Shows third-party license text in a dialog with one tab per license; the only tab is SQLiteJDBC,
 * holding a read-only scrollable text pane. The constructor builds the tabs, fills the panes from
 * classpath resources under /de/dravarix/res/licenses/, and then sizes the window to 600x800.
 */
package de.dravarix.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

@SuppressWarnings("serial")
public class LicenseDialog extends JDialog {
	private JTabbedPane jTabbedPaneLicenses;
	private JTextPane jTextPaneSQLiteJDBC;
	private JScrollPane jScrollPaneSQLiteJDBC;

	public LicenseDialog() {
		super();
		initialize();
		fillTextPanes();
		setSize(600, 800);
	}

	private void initialize() {
		getContentPane().add(getJTabbedPaneLicenses(), BorderLayout.CENTER);
	}
	
	public JTabbedPane getJTabbedPaneLicenses() {
		if (jTabbedPaneLicenses == null) {
			jTabbedPaneLicenses = new JTabbedPane(JTabbedPane.TOP);
			jTabbedPaneLicenses.addTab("SQLiteJDBC", null, getJScrollPaneSQLiteJDBC(), null);
		}
		return jTabbedPaneLicenses;
	}
	
	public JTextPane getJTextPaneSQLiteJDBC() {
		if (jTextPaneSQLiteJDBC == null) {
			jTextPaneSQLiteJDBC = new JTextPane();
			jTextPaneSQLiteJDBC.setEditable(false);
			jTextPaneSQLiteJDBC.setFont(new Font("Lucida Console", Font.PLAIN, 10));
		}
		return jTextPaneSQLiteJDBC;
	}
	public JScrollPane getJScrollPaneSQLiteJDBC() {
		if (jScrollPaneSQLiteJDBC == null) {
			jScrollPaneSQLiteJDBC = new JScrollPane();
			jScrollPaneSQLiteJDBC.setViewportView(getJTextPaneSQLiteJDBC());
		}
		return jScrollPaneSQLiteJDBC;
	}

	private void fillTextPanes() {
		// The name must match a resource file in the licenses folder on the classpath.
		getJTextPaneSQLiteJDBC().setText(readLicense("SQLiteJDBC_LICENSE"));
	}
	
	private String readLicense(String name){
		// Reads the resource in 1000-byte chunks until read returns -1, decoding each chunk with
		// the platform default charset. On an IOException the stack trace is printed and whatever
		// text was read so far is returned, which may be empty.
		BufferedInputStream bis = new BufferedInputStream(getClass().getResourceAsStream("/de/dravarix/res/licenses/"+name));
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[1000];
		int bytesRead = 0;
		
		try {
			do{
				bytesRead = bis.read(buffer);
				// A read that returns 0 bytes appends nothing; only -1 ends the loop.
				if (bytesRead > 0)
					sb.append(new String(buffer, 0, bytesRead));
			}
			while(bytesRead!=-1);
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
