/*
 * Builds and holds the app's storage paths, along with small file helpers. tryCreateExtDir must
 * run first: it sets every path field from the activity's external files folder TTAIREC and passes
 * each folder to fileUtil.tryCreateDir; until then all paths are empty strings. writeSettingFile
 * and readSettingFile keep lines of key, tab, value in setting.txt under CONFIGDIR, and the writer
 * rereads the whole file so other keys survive. The delete helpers remove folder trees depth-first
 * or single files and report success as a boolean.
 */
package com.calnotix.audiorecord.common;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class fileDir {
    // ============================================================================
    // *	语音文件存储相关的文件附属目录及配置名称
    // ============================================================================
    //根目录
    public static String DIR = "";
	//log文件夹
	public static String LOG_DIR = "";
	public static String SHORTAUDIO = "";
	public static String SOUNDPACKAGE = "";

	//创建必要文件夹
	public static void tryCreateExtDir(Activity activity) {
		// 根目录
		DIR = activity.getExternalFilesDir("TTAIREC").toString()+File.separator;
		// DIR ends with a separator, so child paths are formed by plain concatenation;
		// getExternalFilesDir can return null when external storage is unavailable, and toString
		// would then throw before any folder is made.
		fileUtil.tryCreateDir(DIR);
		// share文件
		ShareDir = DIR + "sharezip"+File.separator;
		fileUtil.tryCreateDir(ShareDir);

		// Trailing separators differ: DEBUG_DIR is .../debugcheck while SETTING_DIR is
		// .../userset/, so check which form a field has before appending a file name.
		DEBUG_DIR = DIR + "debugcheck";
		fileUtil.tryCreateDir(DEBUG_DIR);

		SESSIONS_DIR = DIR + "session";
		fileUtil.tryCreateDir(SESSIONS_DIR);
		//任务dir
		USERTASK_DIR = DIR + "usertask";
		fileUtil.tryCreateDir(USERTASK_DIR);

		SETTING_DIR = DIR + "userset" + File.separator;
		fileUtil.tryCreateDir(SETTING_DIR);

		CONFIGDIR = DIR + "userconfig" + File.separator;
		fileUtil.tryCreateDir(CONFIGDIR);

		REPLAYDIR = DIR + "sessionrplay" + File.separator;
		fileUtil.tryCreateDir(REPLAYDIR);

		SCRIPTS_DIR = DIR + "script";
		fileUtil.tryCreateDir(SCRIPTS_DIR);
		// 图片
		IMAGES_DIR = DIR + "recordimg" + File.separator;
		fileUtil.tryCreateDir(IMAGES_DIR);
		//压缩文件
		ZIP_DIR = DIR + "zip";
		fileUtil.tryCreateDir(ZIP_DIR);
		//log文件
		LOG_DIR = DIR + "log";
		fileUtil.tryCreateDir(LOG_DIR);
		//临时session
		TEMPSESSION_DIR = DIR + "debugcheck/session"+File.separator;
		// Built from DIR with a literal slash, giving .../debugcheck/session/ inside the debug
		// folder made earlier.
		fileUtil.tryCreateDir(TEMPSESSION_DIR);

		SOUNDPACKAGE = DIR + "soundpackage";
		fileUtil.tryCreateDir(SOUNDPACKAGE);

		SHORTAUDIO = DIR + "shortaudio";
		fileUtil.tryCreateDir(SHORTAUDIO);
	}

	/**
	 * 写入setting.txt文件
	 * <p>
	 * config配置文件(key-value)，更新language的值
	 */

	public static void writeSettingFile(String language) {
		// Depends on CONFIGDIR ending in a separator; before tryCreateExtDir runs it is empty, and
		// the name resolves against the process working directory.
		File file = new File(CONFIGDIR + "setting.txt");
		Map<String, String> p = new HashMap<>();

		//如果存在，则获取原有的参数值
		try {
			// A missing file throws here and the exception is swallowed, leaving p empty, so the
			// rewrite holds only the language line.
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			String line = "";
			//read user settings to map
			while ((line = br.readLine()) != null) {

				// A line without a tab makes data[1] throw, which ends reading early and keeps
				// only the entries read so far.
				String data[] = line.trim().split("\t");
				p.put(data[0], data[1]);
			}
			reader.close();
		} catch (Exception e) {
		}

		try {
			//修改参数文件里面的属性值

			p.put("language",language);
				// Opening with append set to false truncates the file, so every entry to keep must
				// already be in p.
				FileWriter mFileWriter = new FileWriter(file, false);

				// HashMap order is unspecified, so lines may be reordered; for example, a file
				// with a=1 and language=en, written with fr, keeps a=1 and gets language=fr, in
				// either order.
				Set<String> set =  p.keySet();
				for(String str : set){
					if(str.equals("language")){
						mFileWriter.write("language"+"\t" + language + "\n");
					}else{
						mFileWriter.write(str+"\t" + p.get(str) + "\n");
					}
				}
				mFileWriter.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Returns the value of the first line whose key equals attrName, or null when the file is
	 * missing, the key is absent, or a line without a tab comes first.
	 */
	public static String readSettingFile(String attrName) {

		File file = new File(CONFIGDIR + "setting.txt");

		//如果存在，则获取原有的参数值
		try {
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			String line = "";
			//read user settings
			while ((line = br.readLine()) != null) {
				String data[] = line.trim().split("\t");
				if(data[0].equals(attrName)){
					String attrVaule = data[1];
					reader.close();
					return attrVaule;
				}
			}
			reader.close();
		} catch (Exception e) {
		}
		return null;
	}

	// 文件是否存在
	public static boolean isFileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Removes files via deleteFile, then subfolders by recursion, then the folder itself; the
	 * first failure stops the walk and returns false, leaving earlier deletions in place. A path
	 * that is missing or is not a folder also gives false.
	 */
	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾,自动添加文件分隔符
		try {
			// java.io.File drops a trailing separator when it normalizes a path, so this append
			// does not change the File created below.
			if (!sPath.endsWith(File.separator)) {
				sPath = sPath + File.separator;
			}
			File dirFile = new File(sPath);
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			boolean flag = true;
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = dirFile.listFiles();
			// listFiles returns null on an I/O error; the resulting NullPointerException falls to
			// the catch, and the method returns false.
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
			if (!flag)
				return false;
				// 删除当前目录
			else{
				if (dirFile.delete()) {
					return true;
				} else {
					return false;
				}
			}
		}catch(Exception c){
		}
		return false;
		}

		/**
		 * 删除文件夹内的所有内容，保留文件夹本身
		 *
		 * @param path String
		 * @return boolean
		 */
	public static boolean deleteFolderExceptSelf(String path) {
		// Performs the same walk as deleteDirectory but does not delete path itself, so an empty
		// folder gives true.
		File dirFile = new File(path);
		try {
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			boolean flag = true;
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
			if (!flag)
				return false;
				return true;
		}catch (Exception c ){
		}
		return false;
	}
	//删除文件
	public static boolean deleteFile(String sPath) {
		// Returns false for a missing path or a directory, as well as for a failed delete.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * These folder names match the literals in tryCreateExtDir, which does not read these
	 * constants, so changing one here does not move a folder; saveDir, zipDir and logs have no
	 * folder there.
	 */
	public class DirConstDefine {
		// 通用文件夹
		public static final String saveDir = "saveDir";

		public static final String zipDir = "zipDir";
		// 配置文件信息保存的文件夹
		public static final String setting = "userset";
		// debug文件夹
		public static final String debug = "debugcheck";
		// session文件夹
		public static final String session = "session";
		// 任务文件夹
		public static final String task = "usertask";
		// 配置文件信息保存的文件夹
		public static final String config = "userconfig";
		// 回放文件夹
		public static final String replay = "sessionrplay";
		// 用来保存 script 的文件夹
		public static final String script = "script";
		// 图片
		public static final String image = "recordimg";

		public static final String tempSession = "debugcheck/session";

		public static final String share = "sharezip";

		public static final String ttairecpro = "TTAIREC";

		public static final String logs = "logs";

		public static final String	log = "log";

		public static final String	zip = "zip";

		public static final String	soundpackage = "soundpackage";

		public static final String shortaudio = "shortaudio";
	}

	/**
	 * Set by tryCreateExtDir; each stays an empty string until it runs.
	 */
	public static String DEBUG_DIR = "";
	public static String SESSIONS_DIR ="";
	public static String CONFIGDIR = "";
	public static String IMAGES_DIR ="";
	public static String USERTASK_DIR ="";
	public static String SETTING_DIR ="";
	public static String REPLAYDIR ="";
	public static String SCRIPTS_DIR ="";
	public static String ZIP_DIR ="";
	public static String TEMPSESSION_DIR ="";
	public static String ShareDir ="";

}
