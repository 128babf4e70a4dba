package org.ixleria.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** SKELETON: to be written. */
public class Status {
	public Map<String, String> getState() { return new HashMap<String, String>(); }
	public List<Map<String, String>> getCurrent() { return new ArrayList<Map<String, String>>(); }
	public Set<String> getEnabledAsSet() { return new TreeSet<String>(); }
	public static boolean fetchState(String value) { return "1".equals(value); }
}
