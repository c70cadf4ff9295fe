/*
 * Shows an exception's stack trace in a read-only, scrollable text pane, and the constructor makes
 * the dialog visible at once. For a critical error, closing the dialog ends the whole program with
 * exit status 128 instead of just closing the window.
 */
package de.dravarix.gui.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ErrorDialog extends JDialog {
	
	private boolean critical;
	private Exception ex;
	private JTextPane jTextPaneError;
	private JScrollPane jScrollPane;

	public ErrorDialog(Exception ex, boolean critical) {
		this.ex = ex;
		this.critical = critical;
		// getClass() adds its "class " prefix, giving a title such as "[ERROR] class
		// java.io.IOException".
		setTitle((critical ? "[CRITICAL] " : "[ERROR] ") + ex.getClass());
		initialize();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(400, 300);
		setVisible(true);
	}

	private void initialize(){
		getContentPane().add(getJScrollPane(), BorderLayout.CENTER);
	}
	
	/**
	 * With DISPOSE_ON_CLOSE, closing the window also comes through here, so any close of a
	 * critical dialog exits.
	 */
	public void dispose(){
		if(critical)System.exit(128);
		else super.dispose();
	}

	public JTextPane getJTextPaneError() {
		if (jTextPaneError == null) {
			jTextPaneError = new JTextPane();
			jTextPaneError.setEditable(false);
			jTextPaneError.setFont(new Font("Lucida Console", Font.PLAIN, 10));
			jTextPaneError.setBackground(Color.white);
			jTextPaneError.setText(exceptionToString());
		}
		return jTextPaneError;
	}
	public JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTextPaneError());
		}
		return jScrollPane;
	}
	
	/**
	 * Captures printStackTrace output by giving it a PrintStream whose sink appends each written
	 * byte to the buffer as one char.
	 */
	private String exceptionToString(){
		final StringBuffer sb = new StringBuffer();
		PrintStream ps = new PrintStream(new OutputStream() {
			public void write(int b) throws IOException{
				sb.append((char) b);
			}
		});
		ex.printStackTrace(ps);
		return sb.toString();
	}


}
