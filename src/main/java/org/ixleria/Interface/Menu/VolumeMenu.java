package org.ixleria.Interface.Menu;

import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/** SKELETON: to be written. */
public class VolumeMenu {
	public VolumeMenu(Map<String, String> lang) { }
	public JPopupMenu getPopupVolume() { return new JPopupMenu(); }
	public void addChangeListener(ChangeListener listener) { }
	public void setState(int level) { }
	public int getState() { return 0; }
	public String getName() { return ""; }
}
