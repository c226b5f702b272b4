/*
 * Lazily created singleton that holds every script file in the scripts dir, parsed and keyed by
 * file name. The constructor fills the map through getScriptIds. Clearing the instance makes the
 * next getInstance rescan the dir.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import com.calnotix.audiorecord.common.fileDir;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptManager {

	private static ScriptManager sInstance;
	private Map<String, Script> mScripts = new HashMap<String, Script>();

	private ScriptManager() {
		getScriptIds();
	}

	public static void setScriptManagerInstanceidnull() {
		sInstance = null;
	}
	
	public static ScriptManager getInstance() {
		if (sInstance == null) {
			sInstance = new ScriptManager();
		}
		return sInstance;
	}

	public Script getScript(String scriptId) {
		return mScripts.get(scriptId);
	}

	public Map<String, Script> getAllScripts() {
		return mScripts;
	}

	/**
	 * Rebuilds the map from scratch on each call. An unreadable or missing dir leaves it empty,
	 * and subdirectories are skipped.
	 */
	public List<String> getScriptIds() {
		mScripts.clear();
		File[] scriptFiles = new File(fileDir.SCRIPTS_DIR).listFiles();
		Log.d("xxx", "scan scripts dir:" + scriptFiles);
		if (scriptFiles != null) {
			for (File file : scriptFiles) {
				if (file.isFile()) {
					Script script = new Script(file);
					mScripts.put(file.getName(), script);
				}
			}
		}
		// Order follows HashMap iteration, not file order.
		return new ArrayList<String>(mScripts.keySet());
	}
}
