/*
 * Loads one script file into rows of fields. The first non-empty line is skipped as a header, and
 * later lines are split on SCRIPTS_SPERATOR. A one-element {"test"} row is appended after parsing,
 * so getTotal includes it. Accessors look up a row by index and return a single field, or null
 * when the index or field is out of range.
 */
package com.calnotix.audiorecord;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Script {

	ArrayList<String[]> scripts = new ArrayList<String[]>();

	public Script(File file) {
		parseFile(file);
	}

	private void parseFile(File file) {
		try {
			FileInputStream inputStream = new FileInputStream(file);

			BufferedReader buf = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = buf.readLine();
		
			boolean skitheadline = false;
			while (line != null) {
				// Empty lines are ignored and do not count as the header.
				if (line.length() > 0) {
					
					//skip the head line
					if(!skitheadline){
						skitheadline = true;
						line = buf.readLine();
						continue;
					}
					
					String[] split = line.split(StaticConfig.SCRIPTS_SPERATOR);
					Log.d("xxx","parse script:" + line);
					Log.d("xxx","parse get:" + split.length);
					// Rows with three or more fields are kept whole; two-field rows get an empty
					// instruction; one-field rows are dropped.
					if (split.length >= 3) {
						scripts.add(split);
					}else if(split.length==2){
						String[] strings = {split[0],split[1],""};
						scripts.add(strings);
					}
				}
				line = buf.readLine();
			}
			// The marker row has only one field, so getText and getInstruction return null for it
			// through the caught index exception.
			String[] strings = {"test"};
			scripts.add(strings);  //add a empty flag for check endof script
			inputStream.close();
		} catch (FileNotFoundException e) {
			errorlog.writelog("ScriptparseFileFileNotFoundException:"
					+ e);
		} catch (IOException e) {
			errorlog.writelog("ScriptparseFileIOException:"
					+ e);
		}
	}

	public String getUid(int index) {
		try {
			// A negative index makes get throw, which the catch turns into null.
			if (index < scripts.size()) {
				String[] script = scripts.get(index);
				return script[0];
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public String getText(int index) {
		try {
			if (index < scripts.size()) {
				String[] script = scripts.get(index);
				return script[1];

			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public String getInstruction(int index) {
		try {
			if (index < scripts.size()) {
				String[] script = scripts.get(index);
				return script[2];
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public int getTotal() {
		return scripts.size();
	}

	/**
	 * Returns the live list, so changes made by callers affect this Script.
	 */
	public ArrayList<String[]> getScripts() {
		return scripts;
	}
}
