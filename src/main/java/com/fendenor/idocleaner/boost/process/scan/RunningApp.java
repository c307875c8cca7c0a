/*
 * One package found by a scan: the flags set by createApp and scan, an optional label and icon,
 * the summed or assigned memory, and the pids and service components gathered for it.
 */
package com.fendenor.idocleaner.boost.process.scan;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class RunningApp {
	public boolean isForeground;
	public boolean isSys;
	public boolean isKillSuggested;
	public String pkgName;
	public String appName;
	public Drawable icon;
	public int memory;
	public boolean isSelf;
	/**
	 * Unique pids, added as processes and services of this package are found.
	 */
	public ArrayList<Integer> pids = new ArrayList<Integer>();
	public ArrayList<ComponentName> components = new ArrayList<ComponentName>();
		
	@Override
	public String toString() {
		return "pkgName:" + pkgName + ";appName:" + appName + ";isForeground:" + isForeground + ";isKillSuggested:" + isKillSuggested + ";isSys:" + isSys + ";memory:" + memory + ";isSelf:" + isSelf + ",pids:" + pids;
	}
}
