/*
 * Shows instances in a JList backed by a DefaultListModel. Double-clicking starts the selected
 * instance, and the platform's popup gesture selects the row under the mouse and opens an
 * InstanceListPopupMenu for that row.
 */
package de.dravarix.gui;

import de.dravarix.instance.Instance;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class InstanceList extends JList<Instance>{

	public InstanceList(){
		super(new DefaultListModel<Instance>());
		setCellRenderer(new InstanceListRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Checked on both press and release because platforms differ on which of the two
				// events carries the popup trigger.
				if(e.isPopupTrigger())
					popupMenu_trigger(e);
				// The index guard skips the start call when nothing is selected, including on an
				// empty list.
				if(e.getClickCount()>=2 && getSelectedIndex()!=-1){
					getSelectedValue().start();
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					popupMenu_trigger(e);
			}
		});
	}
	

	protected void popupMenu_trigger(final MouseEvent e) {
		// locationToIndex returns -1 only for an empty list; otherwise it gives the nearest row,
		// so a click below the last item selects and targets that last item.
		final int rightClickIndex = locationToIndex(new Point(e.getX(), e.getY()));
		if (rightClickIndex == -1)
			return;
		
		setSelectedIndex(rightClickIndex);
		repaint();
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JPopupMenu menu = new InstanceListPopupMenu(InstanceList.this, rightClickIndex);
				menu.show(InstanceList.this, e.getX(), e.getY());
			}
		});
	}
	
	@Override
	public DefaultListModel<Instance> getModel() {
		// The cast holds as long as the model set in the constructor is never replaced through
		// setModel.
		return (DefaultListModel<Instance>) super.getModel();
	}
	
	public boolean modelContainsName(String name){
		// get Enumeration over all elements and compare their names ignoring case
		Enumeration<Instance> elements = getModel().elements();
		while (elements.hasMoreElements()) {
			Instance instance = elements.nextElement();
			// Comparison ignores case, so "Alpha" matches an existing "alpha"; on an empty model
			// the loop never runs and the method returns false.
			if(instance.getName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
}
