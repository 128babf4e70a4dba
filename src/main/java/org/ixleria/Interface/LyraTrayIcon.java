package org.ixleria.Interface;

/** SKELETON: to be written. */
public class LyraTrayIcon {
	public static boolean isInstanced() { return false; }
}
