/*
 * Collects a name, an optional icon image and a shared-saves flag in a modal dialog, then either
 * creates a new instance or edits the one selected in the launcher's instance list. The
 * constructor's flag picks the title, the button label, the action handler and whether the fields
 * are prefilled from the selection. Both actions read the current list selection from
 * CWLauncherPanel, reject empty or duplicate names, write the chosen icon into the instance
 * directory through the shared IconFileChooser and then close the dialog.
 */
package de.dravarix.gui.instance;

import de.dravarix.core.CWLauncherUtils;
import de.dravarix.gui.CWLauncherPanel;
import de.dravarix.gui.InstanceList;
import de.dravarix.gui.misc.IconFileChooser;
import de.dravarix.instance.Instance;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InstanceDialog extends JDialog {
	
	/**
	 * The chooser keeps its selected file between openings, and convertAndSave later reads that
	 * file rather than the icon text field.
	 */
	private IconFileChooser ifc = new IconFileChooser();
	
	private boolean create;
	private JLabel jLabelName;
	private JTextField jTextFieldName;
	private JLabel jLabelSharedSaves;
	private JCheckBox jCheckBoxSharedsaves;
	private JLabel jLabelIcon;
	private JTextField jTextFieldIcon;
	private JPanel jPanelButtons;
	private JButton jButtonCreate;
	private JButton jButtonAbort;

	public InstanceDialog(boolean create){
		// This must be set before initialize, because getJButtonCreate reads it to choose the
		// button label and handler.
		this.create = create;
		setType(Type.UTILITY);
		setTitle(create ? "Create Instance" : "Edit Instance");
		setModalityType(ModalityType.APPLICATION_MODAL);
		initialize();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// This runs after pack, so the preferred size comes from empty fields; in edit mode it
		// needs an instance selected in the list.
		if(!create)fillFields();
	}
	
	/**
	 * Builds a two-column, four-row grid. Column 1 has weight 1.0, so the text fields take any
	 * extra width, and the button panel in row 3 spans both columns.
	 */
	private void initialize(){
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		GridBagConstraints gbc_jLabelName = new GridBagConstraints();
		gbc_jLabelName.anchor = GridBagConstraints.EAST;
		gbc_jLabelName.insets = new Insets(12, 12, 6, 6);
		gbc_jLabelName.gridx = 0;
		gbc_jLabelName.gridy = 0;
		getContentPane().add(getJLabelName(), gbc_jLabelName);
		GridBagConstraints gbc_jTextFieldName = new GridBagConstraints();
		gbc_jTextFieldName.insets = new Insets(12, 6, 6, 12);
		gbc_jTextFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_jTextFieldName.gridx = 1;
		gbc_jTextFieldName.gridy = 0;
		getContentPane().add(getJTextFieldName(), gbc_jTextFieldName);
		GridBagConstraints gbc_jLabelIcon = new GridBagConstraints();
		gbc_jLabelIcon.anchor = GridBagConstraints.EAST;
		gbc_jLabelIcon.insets = new Insets(6, 12, 6, 6);
		gbc_jLabelIcon.gridx = 0;
		gbc_jLabelIcon.gridy = 1;
		getContentPane().add(getJLabelIcon(), gbc_jLabelIcon);
		GridBagConstraints gbc_jTextFieldIcon = new GridBagConstraints();
		gbc_jTextFieldIcon.insets = new Insets(6, 6, 6, 12);
		gbc_jTextFieldIcon.fill = GridBagConstraints.HORIZONTAL;
		gbc_jTextFieldIcon.gridx = 1;
		gbc_jTextFieldIcon.gridy = 1;
		getContentPane().add(getJTextFieldIcon(), gbc_jTextFieldIcon);
		GridBagConstraints gbc_jLabelSharedSaves = new GridBagConstraints();
		gbc_jLabelSharedSaves.anchor = GridBagConstraints.EAST;
		gbc_jLabelSharedSaves.insets = new Insets(6, 12, 6, 6);
		gbc_jLabelSharedSaves.gridx = 0;
		gbc_jLabelSharedSaves.gridy = 2;
		getContentPane().add(getJLabelSharedSaves(), gbc_jLabelSharedSaves);
		GridBagConstraints gbc_jCheckBoxSharedsaves = new GridBagConstraints();
		gbc_jCheckBoxSharedsaves.insets = new Insets(6, 6, 6, 12);
		gbc_jCheckBoxSharedsaves.anchor = GridBagConstraints.WEST;
		gbc_jCheckBoxSharedsaves.gridx = 1;
		gbc_jCheckBoxSharedsaves.gridy = 2;
		getContentPane().add(getJCheckBoxSharedsaves(), gbc_jCheckBoxSharedsaves);
		GridBagConstraints gbc_jPanelButtons = new GridBagConstraints();
		gbc_jPanelButtons.gridwidth = 2;
		gbc_jPanelButtons.insets = new Insets(6, 12, 12, 12);
		gbc_jPanelButtons.fill = GridBagConstraints.BOTH;
		gbc_jPanelButtons.gridx = 0;
		gbc_jPanelButtons.gridy = 3;
		getContentPane().add(getJPanelButtons(), gbc_jPanelButtons);
	}
	
	public JLabel getJLabelName() {
		if (jLabelName == null) {
			jLabelName = new JLabel("Name:");
		}
		return jLabelName;
	}
	public JTextField getJTextFieldName() {
		if (jTextFieldName == null) {
			jTextFieldName = new JTextField();
			jTextFieldName.setColumns(10);
		}
		return jTextFieldName;
	}
	public JLabel getJLabelSharedSaves() {
		if (jLabelSharedSaves == null) {
			jLabelSharedSaves = new JLabel("Shared Saves:");
			jLabelSharedSaves.setToolTipText("This will share your Saves between all Instances that have this selected");
		}
		return jLabelSharedSaves;
	}
	public JCheckBox getJCheckBoxSharedsaves() {
		if (jCheckBoxSharedsaves == null) {
			jCheckBoxSharedsaves = new JCheckBox("");
		}
		return jCheckBoxSharedsaves;
	}
	public JLabel getJLabelIcon() {
		if (jLabelIcon == null) {
			jLabelIcon = new JLabel("Icon:");
		}
		return jLabelIcon;
	}
	/**
	 * The field is read-only and only shows the path. Releasing the mouse on it opens the chooser,
	 * and the path updates only on approve, so cancelling keeps the earlier choice.
	 */
	public JTextField getJTextFieldIcon() {
		if (jTextFieldIcon == null) {
			jTextFieldIcon = new JTextField();
			jTextFieldIcon.setEditable(false);
			jTextFieldIcon.setColumns(10);
			jTextFieldIcon.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e){
					int showOpenDialog = ifc.showOpenDialog(InstanceDialog.this);
					if(showOpenDialog == JFileChooser.APPROVE_OPTION){
						getJTextFieldIcon().setText(ifc.getSelectedFile().getAbsolutePath());
					}
				}
			});
		}
		return jTextFieldIcon;
	}
	public JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			jPanelButtons.add(getJButtonCreate());
			jPanelButtons.add(getJButtonAbort());
		}
		return jPanelButtons;
	}
	/**
	 * One button serves both modes; the listener checks the create flag on every click to route to
	 * the create or edit handler.
	 */
	public JButton getJButtonCreate() {
		if (jButtonCreate == null) {
			jButtonCreate = new JButton(create ? "Create" : "Edit");
			jButtonCreate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(create)jButtonCreate_actionPerformed(e);
					else jButtonEdit_actionPerformed(e);
				}
			});
		}
		return jButtonCreate;
	}
	public JButton getJButtonAbort() {
		if (jButtonAbort == null) {
			jButtonAbort = new JButton("Abort");
			jButtonAbort.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonAbort;
	}
	/**
	 * The name is trimmed first, so "  Foo " is stored as "Foo" and a name of only spaces is
	 * rejected as empty. On a rejected name the dialog stays open for another try.
	 */
	protected void jButtonCreate_actionPerformed(ActionEvent e) {
		String instanceName = getJTextFieldName().getText().trim();
		InstanceList instanceList = CWLauncherPanel.getInstance().getJListInstances();
		if(!(instanceName == null || instanceName.isEmpty())){
			if(instanceList.modelContainsName(instanceName)){
				JOptionPane.showMessageDialog(null, "This Name is allready in Use!");
				return;
			}
			Instance createdInstance = Instance.createNew(instanceName, getJCheckBoxSharedsaves().isSelected());
			instanceList.getModel().addElement(createdInstance);
			// If no icon was chosen, convertAndSave returns false and writes nothing, so the
			// instance is still created without an icon.
			ifc.convertAndSave(createdInstance.getDirectory());
			dispose();
		}else
			JOptionPane.showMessageDialog(null, "Please enter a valid Instance Name!");
	}
	protected void jButtonEdit_actionPerformed(ActionEvent e){
		String instanceName = getJTextFieldName().getText().trim();
		InstanceList instanceList = CWLauncherPanel.getInstance().getJListInstances();
		// The edit applies to whatever is selected when the button is pressed, not to the instance
		// the fields were filled from.
		Instance previousInstance = instanceList.getSelectedValue();
		if(!(instanceName == null || instanceName.isEmpty())){
			// The exact-match check skips both the rename and the duplicate test when the name is
			// unchanged, since the duplicate test would otherwise find the instance itself.
			if(!previousInstance.getName().equals(instanceName)){
				if(instanceList.modelContainsName(instanceName)){
					JOptionPane.showMessageDialog(null, "This Name is allready in Use!");
					return;
				}
				//rename instance dir:
				File prevDir = previousInstance.getDirectory();
				// The directory is renamed before setName so that getDirectory below resolves to
				// the new path; if the folder can't be renamed, the instance keeps its name.
				if(!prevDir.renameTo(new File(prevDir.getParent(), instanceName))){
					JOptionPane.showMessageDialog(null, "Unable to rename the Instance Folder!");
					return;
				}
				previousInstance.setName(instanceName);
			}
			//modifying shared saves:
			File oldSaveFolder = new File(previousInstance.getDirectory().getPath() + "/Save");
			File saveFolderBak = new File(previousInstance.getDirectory().getPath() + "/Save_BAK");
			// Only a change of the flag acts. Turning sharing on moves Save aside to Save_BAK
			// before calling createSharedSaveSymlink. Turning it off deletes Save and moves
			// Save_BAK back when it exists.
			if(getJCheckBoxSharedsaves().isSelected() && !previousInstance.isSharedSaves()){
				oldSaveFolder.renameTo(saveFolderBak);
				CWLauncherUtils.createSharedSaveSymlink(previousInstance);
			}else if(!(getJCheckBoxSharedsaves().isSelected()) && previousInstance.isSharedSaves()){
				oldSaveFolder.delete();
				if(saveFolderBak.exists())saveFolderBak.renameTo(oldSaveFolder);
			}
			//modifying shared saves end
			previousInstance.setSharedSaves(getJCheckBoxSharedsaves().isSelected());
			//Spawning new icon:
			ifc.convertAndSave(previousInstance.getDirectory());
			// The list is repainted so a renamed instance shows its new name.
			instanceList.repaint();
			dispose();
		}else
			JOptionPane.showMessageDialog(null, "Please enter a valid Instance Name!");
	}
	
	private void fillFields(){
		Instance selectedInstance = CWLauncherPanel.getInstance().getJListInstances().getSelectedValue();
		getJTextFieldName().setText(selectedInstance.getName());
		getJCheckBoxSharedsaves().setSelected(selectedInstance.isSharedSaves());
	}

}
