package de.dravarix.gui;

import de.dravarix.instance.Instance;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each instance of the list as its name beside its icon, in the list's selection colours.
 */
@SuppressWarnings("serial")
public class InstanceListRenderer extends JLabel implements ListCellRenderer<Instance> {

	public InstanceListRenderer(){
		// JLabel paints no background unless opaque, so without this the selection colours set
		// below would never show.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Instance> list, Instance value, int index, boolean isSelected, boolean cellHasFocus) {
		setText(value.getName());
		setIcon(value.getIcon());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		// The one label is reused for every cell, so each call sets every property again.
		return this;
	}
}
