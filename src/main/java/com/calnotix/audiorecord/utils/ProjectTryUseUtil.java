/*
 * Loads per-speaker, per-project recording settings from a JSON file, applies one channel's values
 * to initconfig.xml and to static fields in StaticConfig, and shows a blocking channel picker when
 * there is more than one channel. It also keeps small tab-separated key/value files (finished
 * project numbers, service area), loads a language map from assets, and checks a remote version
 * file on a background thread, showing progress, failure and update dialogs on the UI thread. A
 * pair of Timers drives a repeating token-refresh cycle and a two-minute WebView load watchdog.
 * All state is static, so the dialog, map and timer fields are shared by every caller.
 */
package com.calnotix.audiorecord.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.calnotix.audiorecord.ConfigUtility;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.errorlog;
import com.calnotix.audiorecord.listenr.finishListenr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectTryUseUtil{
	/**
	 * Handler on the thread that runs the channel picker; a message sent to it ends the nested
	 * Looper.loop in createcheckChAlert.
	 */
	private static Handler mHandler;
	/**
	 * Maps "Channel" plus the entry's channelnum to a map of that channel's settings as strings;
	 * rebuilt on each setProConfig or setReProConfig call and read by setChannelConfig.
	 */
	private static Map<String, Object> selectchannelsmap;
	/**
	 * Result of the last channel choice, written by the picker's click listener and returned by
	 * setProConfig once the nested loop ends.
	 */
	private  static boolean issaveconfigok=false;
	/**
	 * Watchdog timer and its task for WebView loading; both stay null when no watchdog is pending,
	 * which lets startConnectTimer tell whether one is already scheduled.
	 */
	private static Timer connectTimer ;
	private  static TimerTask connectTimertask;
	/**
	 * Upper-case prefix that CanWriteFile matches against paths or file names to refuse writing
	 * certain status files.
	 */
	public static final String CX000001_CS001="CX000001_CS001";
	public static final String CS001="CS001";
	public static final String ServerAddress="/ASR/project/CX000001/scripts";
	public static TextView dialogMessage;
	public static AlertDialog dialog;
	public static AlertDialog loadfaildialog;
	/**
	 * Shared by testGetVersionDialog and testGetVersionfailDialog, so showing one dismisses the
	 * other.
	 */
	private static AlertDialog testgetversiondialog;
/////////////设置参数///////////////////////////////////
	public static boolean setProConfig(String filepath, Context mcontext){
		// The map is replaced before the file is read, so on any failure below it stays empty or
		// partly filled.
		selectchannelsmap = new HashMap<String,Object>();
		File mFile = new File(fileDir.SETTING_DIR+StaticConfig.speakeruid+"_"+ StaticConfig.ProjectNUM+ "_setting.json");
		// The settings file name is built from the current speaker uid and project number, so both
		// must be set before this is called.
		if (mFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(mFile.toString()));
				String line = "";
				String result = "";
				while ((line = reader.readLine()) != null) {
					result = result + line;
				}
				reader.close();
				JSONObject setobj = new JSONObject(result);
				// Each element of the session array is one channel; every key of that element is
				// copied as a string into the channel's map.
				JSONArray countryarry = setobj.getJSONArray("session");
				for(int i=0;i<countryarry.length();i++){
					String key=countryarry.getJSONObject(i).get("channelnum").toString();
					Iterator<String> mkey = countryarry.getJSONObject(i).keys();
					Map<String,String> mapchanelsetting = new HashMap<String,String>();
					while(mkey.hasNext()){
						errorlog.writelog("key==================" +key);
						String setkey = mkey.next();
						Log.d("setkey==================",setkey);
						Log.d("countryarry.getJSONObject(i).getString(setkey)==================",countryarry.getJSONObject(i).getString(setkey));
						mapchanelsetting.put(setkey, countryarry.getJSONObject(i).getString(setkey));
					}

					selectchannelsmap.put("Channel"+key,mapchanelsetting);
				}
				// With one entry the channel is applied directly as "0", so the lone entry is
				// expected to carry channelnum 0; with more, the user picks one.
				if(countryarry.length()==1){
					StaticConfig.isMultChannel=false;
					boolean result1 =setChannelConfig("0");
					if(result1) {
						Log.d("setChannelConfig", "setChannelConfig成功");
						errorlog.writelog("setChannelConfig--setChannelConfig成功");
						return true;
					}else{
						return false;
					}
				}else{
					StaticConfig.isMultChannel=true;
					// Blocks here in a nested message loop until the user taps a channel, then
					// returns whatever the click listener stored in issaveconfigok.
					createcheckChAlert(mcontext, countryarry.length());
					Log.d("通道","选择了: "+ StaticConfig.CHANNEL_NUM);
					return issaveconfigok;
				}

			} catch (Exception e) {
				Log.d("setProConfig", "setProConfig: "+e);
				errorlog.writelog("setProConfig: "+e);
				return false;
			}
		}else {
			Log.d("setProConfig", "setting不存在");
			errorlog.writelog("setProConfig: " +"setting不存在");
			return false;
		}
	}

	/**
	 * Throwing from handleMessage is what unwinds Looper.loop in createcheckChAlert; the exception
	 * is caught and swallowed there, so the caller continues after the user has chosen.
	 */
	private static class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			throw new RuntimeException();
		}
	}

	private static void createcheckChAlert(final Context mcontext, int length){
		// Entries are "0" to length-1, so position i selects the map stored under "Channel"+i; the
		// session's channelnum values are expected to be 0..n-1 for every choice to resolve.
		String []channelList = new String[length];
		for(int i=0;i<length;i++) {
			channelList[i] = String.valueOf(i);
		}
		// A thread without a Looper gets one here so that the Handler can be created and the loop
		// can run on it.
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		mHandler = new MyHandler();
		showChannelSelectDialog(mcontext,channelList);
		try{
			// Runs the current thread's message queue, keeping the dialog responsive, until the
			// message from the click listener makes MyHandler throw.
			Looper.loop();
		}catch(Exception e){

		}
	}

	//选择通道入口
	private static void showChannelSelectDialog(Context mcontext,final String[] channelList){
		if (mcontext != null) {
			// Not cancelable, so the nested loop only ends through a list click.
			final AlertDialog dialog = new AlertDialog.Builder(mcontext).create();
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			if (window != null) {
				window.setContentView(R.layout.usertabledialog);
				DisplayMetrics dm = mcontext.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// Sized from the screen: for a 1080 by 1920 display the window is 830 by 640
				// pixels and the title 128 pixels high.
				window.setLayout((int) (width / 1.3), height / 3);
				TextView title = (TextView) window.findViewById(R.id.selectusertitle);
				title.setHeight(height/15);
				ListView userLV = (ListView) window.findViewById(R.id.selectuserlist);
				title.setText(StaticConfig.langMap.get("a009"));

				userLV.setAdapter(new ArrayAdapter<String>(mcontext,R.layout.usertablilistview,R.id.usertableText,channelList));

				userLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The choice is applied only when it matches the channel already used by
						// an existing task file; each branch sets issaveconfigok first and then
						// posts a message, so the value is in place when the loop ends.
						boolean resultcheck = checkoldchannel(channelList[position]);
						if(resultcheck){
							boolean result =setChannelConfig(channelList[position]);
							if (result){
								issaveconfigok=true;
								Message msg = mHandler.obtainMessage();
								mHandler.sendMessage(msg);
							}else{
								issaveconfigok=false;
								Message msg = mHandler.obtainMessage();
								mHandler.sendMessage(msg);
							}
						}else{
							issaveconfigok=false;
							Message msg = mHandler.obtainMessage();
							mHandler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				});
			}
		}
	}
	// The channel is accepted only if every line of the existing task file was recorded on it
	private static boolean checkoldchannel(String channel){
		boolean flage=true;
		// Looks for an existing task file, preferring the start file, then the end file, then the
		// uploaded file.
		String taskfile = checkuasetaskfile( new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+ StaticConfig.ProjectNUM+ "_start.txt"), new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+ StaticConfig.ProjectNUM+ "_end.txt"), new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+ StaticConfig.ProjectNUM+ "_uploaded.txt"));
		try {
			// An empty name means no task file exists yet, so any channel is accepted.
			if(taskfile.equals("")){
				return true;
			}
			File mFile = new File(taskfile);
			FileReader fr = new FileReader(mFile);
			BufferedReader br = new BufferedReader(fr);
			String linstr;

			while ((linstr = br.readLine()) != null) {
				// Each line is tab-separated and its second field holds the channel; every line is
				// expected to have at least two fields.
				String[] fstr = linstr.trim().split("\t");
				if (  !fstr[1].trim().equals(channel)) {
					flage=false;
					break;
				}
			}
		}catch (IOException e) {
		}
		return flage;
	}

	/**
	 * Returns the path of the first file that exists, in argument order, or an empty string when
	 * none do.
	 */
	public static String checkuasetaskfile(File start, File end, File upload){
		String rel="";
		try{
				if(start.exists()){
					rel= start.toString();
				}else if(end.exists()){
					rel= end.toString();
				}else if(upload.exists()){
					rel= upload.toString();
				}
		}catch (Exception e){
			Log.v("checkuasetaskfile",e.toString());
		}
		return rel;
	}
	/**
	 * Same parsing as setProConfig, but applies the given channel without asking the user; the
	 * result is setChannelConfig's, or false when the file is missing or parsing throws.
	 */
	public static  boolean setReProConfig(String filepath,String channelnum){
		selectchannelsmap = new HashMap<String,Object>();
		File mFile = new File(fileDir.SETTING_DIR+StaticConfig.speakeruid+"_"+ StaticConfig.ProjectNUM+ "_setting.json");
		if (mFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(mFile.toString()));
				String line = "";
				String result = "";
				while ((line = reader.readLine()) != null) {
					result = result + line;
				}
				reader.close();
				JSONObject setobj = new JSONObject(result);
				JSONArray countryarry = setobj.getJSONArray("session");
				for(int i=0;i<countryarry.length();i++){
					String key=countryarry.getJSONObject(i).get("channelnum").toString();
					Iterator<String> mkey = countryarry.getJSONObject(i).keys();
					Map<String,String> mapchanelsetting = new HashMap<String,String>();
					while(mkey.hasNext()){
						errorlog.writelog("key==================" +key);
						Log.d("key==================",key);
						String setkey = mkey.next();
						mapchanelsetting.put(setkey, countryarry.getJSONObject(i).getString(setkey));
					}
					selectchannelsmap.put("Channel"+key,mapchanelsetting);
				}

				boolean resultflag =setChannelConfig(channelnum);
				if (resultflag){
					return true;
				}else{
					return false;
				}

			} catch (Exception e) {
				return false;
			}
		}else {
			return false;
		}
	}
	/**
	 * Succeeds only when initconfig.xml exists and reads back with at least one entry;
	 * setChannelConfig uses it to confirm its write.
	 */
	private static boolean checkintconfigfile(){
		File f = new File(fileDir.DIR + "initconfig.xml");
		if (f.exists()) {
			Map<String, String> configs = ConfigUtility.readConfig(f);
			int size = configs.size();
			if (size > 0)
				return true;
			else
				return false;
		}
		return false;
	}
	private static boolean setChannelConfig(String channel){
		// The map for the channel must exist and hold each key read below; a missing key makes the
		// toString call throw a NullPointerException.
		Map<String,String> mylist = (Map<String,String>)selectchannelsmap.get("Channel"+channel);
		String samplerate = mylist.get("samplerate").toString();
		String recmode = mylist.get("recmode").toString();
		String minspeechsegment = mylist.get("minspeechsegment").toString();
		String audiosource = mylist.get("audiosource").toString();
		String allowskip = mylist.get("allowskip").toString();
		String channels = mylist.get("channels").toString();
		String check_cliprate = mylist.get("check_cliprate").toString();
		String check_snr = mylist.get("check_snr").toString();
		String snr = mylist.get("snr").toString();
		String check_head_tail = mylist.get("check_head_tail").toString();
		String headsilence = mylist.get("headsilence").toString();
		String tailsilence = mylist.get("tailsilence").toString();
		String bit_rate = mylist.get("bit_rate").toString();
		// Set before the write is checked, so it changes even when this method returns false.
		StaticConfig.STOP_BOTTON=mylist.get("stopbutton").toString();
		boolean flag = false;
		File configFile = new File(fileDir.DIR + "initconfig.xml");
		// LinkedHashMap keeps the insertion order below in the written file; bit_rate and
		// stopbutton are not written there.
		Map<String, String> configs = new LinkedHashMap<String, String>();
		configs.put("channelnum", channel);
		configs.put("recmode", recmode);
		configs.put("audiosource", audiosource);
		// A "bt" audio source (any case) forces the rate to 8000 whatever the setting says.
		configs.put("samplerate", audiosource.equalsIgnoreCase("bt") ? "8000"
				: samplerate);
		configs.put("channels",channels);
		configs.put("headsilence", headsilence);
		configs.put("tailsilence", tailsilence);
		configs.put("minspeechsegment", minspeechsegment);
		configs.put("snr", snr);
		configs.put("allowskip", allowskip);
		configs.put("check_cliprate", check_cliprate);
		configs.put("check_snr", check_snr);
		configs.put("check_head_tail", check_head_tail);
		ConfigUtility.writeConfig(configFile, configs);
		configs.clear();

		// Static recording fields change only after the written file reads back non-empty.
		if(checkintconfigfile()){
			StaticConfig.CHANNEL_NUM=channel;
			StaticConfig.REC_MODE= recmode;
			StaticConfig.AUDIO_SOURCE= audiosource;
			StaticConfig.SAMPLE_RATE=  audiosource.equalsIgnoreCase("bt") ? 8000 : Integer.parseInt(samplerate);
			// Any channels value other than "1" selects stereo; bit_rate "16" selects 16-bit PCM
			// and any other value 32-bit PCM, so bit_rate "24" gives ENCODING_PCM_32BIT while
			// AUDIO_BPP becomes 24.
			StaticConfig.CHANNELS_IN= channels.equals("1") ? AudioFormat.CHANNEL_IN_MONO
					: AudioFormat.CHANNEL_IN_STEREO;
			StaticConfig.AUDIO_FORMAT= bit_rate.equals("16") ? AudioFormat.ENCODING_PCM_16BIT
					: AudioFormat.ENCODING_PCM_32BIT;
			StaticConfig.AUDIO_BPP= Integer.parseInt(bit_rate);
			StaticConfig.CHANNELS_NUMBER=Integer.parseInt(channels);
			StaticConfig.CONFIG_CHANNELS= Integer.parseInt(channels);
			StaticConfig.HEAD_SILENCE= Integer.parseInt(headsilence);
			StaticConfig.TAIL_SILENCE=Integer.parseInt(tailsilence);
			StaticConfig.MIN_SPEECH_SEGMENT= Integer.parseInt(minspeechsegment);
			// The numeric parses throw on non-numeric text, which leaves the earlier fields
			// already updated.
			StaticConfig.SNR= Double.valueOf(snr);
			StaticConfig.ALLOW_SKIP= allowskip;
			StaticConfig.CHECK_CLIPRATE= check_cliprate;
			StaticConfig.CHECK_SNR= check_snr;
			StaticConfig.CHECK_HEAD_TAIL= check_head_tail;
			errorlog.writelog("StaticCHANNEL_NUM==="+ StaticConfig.CHANNEL_NUM);
			errorlog.writelog("initrect============" +samplerate);
			Log.d("StaticCHANNEL_NUM===", StaticConfig.CHANNEL_NUM);
			Log.d("initrect============" ,samplerate);
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}

	public static boolean IsTestModel(String ProjectId) {
		if (ProjectId == null) {
			return false;
		} else {
			// Trimmed and lower-cased, so " CS001 " is a test project and null is not.
			String proId = ProjectId.trim().toLowerCase();
			return "cs001".equals(proId);
		}
	}

	/**
	 * Starts from true, so names outside the switch and a null path are writable.
	 */
	public static boolean CanWriteFile(String fileName, String path) {
		boolean rel = true;
		if (path!=null && path!="") {
			File file;
				switch (fileName) {
					case "compressfinish.txt":
					case "recorderfinish.txt":
					case "Verifyintegrityfailure.txt":
						// Compares the whole upper-cased path: "cx000001_cs001/a" starts with the
						// prefix and is refused.
						rel = !path.toUpperCase().startsWith(CX000001_CS001);
						break;
					case "uploadlog.txt":
						file = new File(path);
						// Only the last path segment is checked here, so a matching directory name
						// alone does not block uploadlog.txt.
						rel = !file.getName().toUpperCase().startsWith(CX000001_CS001);
						break;
					case "log.txt":
					case "first.txt":
					case "area.txt":
					case "setting.json":
					case "language.txt":
					case "initconfig.xml":
						rel = true;
						break;
				}
		}
		return rel;
	}
	/**
	 * Rewrites the whole file with one key set to setvalue. Lines are parsed into a HashMap, so a
	 * repeated key keeps its last value, lines without a tab are dropped, and the rewritten order
	 * follows the map, not the file.
	 */
	private static void savelistfile(String key, String setvalue, File mFile){
		try {
			if (mFile.exists()) {
				FileReader fr = new FileReader(mFile.toString());
				BufferedReader br = new BufferedReader(fr);
				String linstr;
				Map<String, String> finishMap = new HashMap<>();
				while ((linstr = br.readLine()) != null) {
					String[] fstr = linstr.trim().split("\t");
					if (fstr.length > 1) {
						finishMap.put(fstr[0], fstr[1]);
					}
				}
				// Opening with append false truncates the file, so everything read above is
				// written back out.
				FileWriter fw = new FileWriter(mFile.toString(), false);
				if (finishMap.size() > 0) {
					// A new key is written first; for a file holding a 1 and b 2, adding c 3 gives
					// c 3 followed by a and b in map order.
					if (!finishMap.containsKey(key)) {
						fw.write(key + "\t" + setvalue+"\n");
						for (String mkey: finishMap.keySet()) {
							fw.write(mkey + "\t" + finishMap.get(mkey)+"\n");
						}
					} else {
						for (String mkey : finishMap.keySet()) {
							if (mkey.equals(key)) {
								fw.write(mkey + "\t" + setvalue+"\n");
							} else {
								fw.write(mkey + "\t" + finishMap.get(mkey)+"\n");
							}
						}
					}
				} else {
					fw.write(key + "\t" + setvalue + "\n");
				}
				fw.close();
			} else {
				FileWriter fw = new FileWriter(mFile.toString(), false);
				fw.write(key + "\t" + setvalue + "\n");
				fw.close();
			}
		} catch (IOException e1) {
			System.out.println("IOExceptionsetprojectServiceUrl-----" + e1);
			errorlog.writelog("setprojectServiceUrl---"+e1);
		}

	}
	public static void savefinishprojectNO(String key, String setvalue,String spearkid) {
		savelistfile(key,setvalue,new File(fileDir.CONFIGDIR + spearkid + "_FinishProjectNO.txt"));
	}

	public static void setprojectServiceUrl(String key, String setvalue) {
		savelistfile(key,setvalue,new File(fileDir.CONFIGDIR+"ServiceArea.txt"));
	}

	/**
	 * Returns an empty map when the file is missing or unreadable; only lines with at least two
	 * tab-separated fields are kept.
	 */
	public static Map<String,String> getfinishlist(String spearkid) {
		Map<String,String> finishMap = new HashMap<String,String>();
		File mFile=new File(fileDir.CONFIGDIR+ spearkid + "_FinishProjectNO.txt");
		try {
			if (mFile.exists()) {
				FileReader fr = new FileReader(mFile.toString());
				BufferedReader br = new BufferedReader(fr);
				String linstr;

				while ((linstr = br.readLine()) != null) {
					String[] fstr = linstr.trim().split("\t");
					System.out.println("linstr.length-----" + fstr.length);
					if (fstr.length > 1) {
						finishMap.put(fstr[0], fstr[1]);
					}
				}
			}
		} catch (IOException e1) {
			System.out.println("IOExceptionsetisfinishlist-----"+e1);
			errorlog.writelog("isfinishlist---"+e1);
		}
		return finishMap;
	}
	/**
	 * Reads the area for the key from ServiceArea.txt and looks up its address in SeveviceMap,
	 * then sets verurl again from areaVerson, which is the value left after the method. The result
	 * is true whenever the method completes.
	 */
	public static boolean getUploadUrl(String key) {
		StaticConfig.verurl = "";
		File mFile=new File(fileDir.CONFIGDIR+"ServiceArea.txt");
		try {
			if (mFile.exists()) {
				FileReader fr = new FileReader(mFile.toString());
				BufferedReader br = new BufferedReader(fr);
				String linstr;
				Map<String, String> finishMap = new HashMap<String, String>();
				while ((linstr = br.readLine()) != null) {
					String[] fstr = linstr.trim().split("\t");
					System.out.println("linstr.length-----" + fstr.length);
					if (fstr.length > 1) {
						finishMap.put(fstr[0], fstr[1]);
					}
				}
				if (finishMap.size() > 0) {
					if (finishMap.containsKey(key)) {
						StaticConfig.verurl = StaticConfig.SeveviceMap.get(finishMap.get(key));
					}
				}
			}
		} catch (IOException e1) {
			System.out.println("IOExceptionsetprojectServiceUrl-----"+e1);
			errorlog.writelog("setprojectServiceUrl---"+e1);
		}
		StaticConfig.verurl = StaticConfig.SeveviceMap.get(StaticConfig.areaVerson);
		return true;
	}
	/**
	 * Each asset line is split on "=>", so "k=>v" maps k to v; every line is expected to contain
	 * the separator.
	 */
	public static  void readlang(String fileName,Context mContext){
		 StaticConfig.langMap = new HashMap<String,String>();
		try {
			AssetManager am =mContext.getAssets();
			BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
			String line = "";
			String result = "";
			while((line = reader.readLine()) != null){
				result = line;
				String[] strs = result.split("=>");
				StaticConfig.langMap.put(strs[0], strs[1]);
			}

		} catch (IOException e1) {
			System.out.println("IOExceptionreadlang-----"+e1);
			errorlog.writelog("readlang---"+e1);
					}
	}
	private static void testGetVersionDialog(Activity act) {
		if (testgetversiondialog != null && testgetversiondialog.isShowing()) {
			testgetversiondialog.dismiss();
		}
		// Once a showing instance has been dismissed above, this condition lets a new one be built
		// for a non-null activity.
		if (act != null && (testgetversiondialog==null || (testgetversiondialog != null & !testgetversiondialog.isShowing()))) {
			testgetversiondialog = new AlertDialog.Builder(act).create();
			testgetversiondialog.show();
			testgetversiondialog.setCancelable(false);
			Window window = testgetversiondialog.getWindow();
			if (window != null) {
				window.setContentView(R.layout.reloaddialog);
				DisplayMetrics dm = act.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The window is 1/1.4 of the screen width and 1/6 of its height.
				window.setLayout((int) (width / 1.4), height / 6);
				TextView messageText = (TextView) window.findViewById(R.id.reloadText);
				messageText.setText(StaticConfig.langMap.get("a158"));
			}
		}
	}

	private static void testGetVersionfailDialog(Activity act, Context context) {
		if (testgetversiondialog != null && testgetversiondialog.isShowing()) {
			testgetversiondialog.dismiss();
		}
		if (act != null && (testgetversiondialog==null || (testgetversiondialog != null & !testgetversiondialog.isShowing()))) {
			testgetversiondialog = new AlertDialog.Builder(act).create();
			testgetversiondialog.show();
			// Cancelable, unlike the progress dialog, so the user can leave without retrying.
			testgetversiondialog.setCancelable(true);
			Window window = testgetversiondialog.getWindow();
			if (window != null) {
				window.setContentView(R.layout.loadfaildialog);
				DisplayMetrics dm = act.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				window.setLayout((int) (width / 1.4), height / 6);
				TextView messageText = (TextView) window.findViewById(R.id.loadfailText);
				messageText.setText(StaticConfig.langMap.get("a159"));
				Button okBtn = (Button) window.findViewById(R.id.loadfailBtn);
				okBtn.setText(StaticConfig.langMap.get("a074"));
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retrying starts a new check with a listener that does nothing, so the
						// caller's original listener is not called from this path.
						testgetversiondialog.dismiss();
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tryGetLatestVersion(act, context, new finishListenr() {
									@Override
									public void onFinish() {

									}
								});
							}
						});

					}
				});
			}
		}
	}
	/**
	 * Shows the progress dialog on the UI thread and fetches the remote version on a new thread.
	 * An empty result shows the retry dialog; a newer version shows the update dialog only for
	 * store builds; otherwise the listener runs, on the background thread. The listener is not
	 * called when a newer version is found.
	 */
	public static void tryGetLatestVersion(Activity act, Context context, finishListenr finishlistenr){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				testGetVersionDialog(act);
			}
		});
		final Thread t = new Thread() {
			@Override
			public void run() {
				// getVersionUrl returns an empty string rather than null on failure, so trim does
				// not throw here.
				final String nversion = getVersionUrl().trim();

				if (testgetversiondialog != null && testgetversiondialog.isShowing()) {
					testgetversiondialog.dismiss();
				}
				if (nversion==null || nversion.equals("")){
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							testGetVersionfailDialog(act, context);
						}
					});
					return;
				}
				// Dot-separated parts are compared as numbers. For example, "1.10" compares
				// above "1.9".
				int result = compareVersion(nversion, StaticConfig.packageVERSION.trim());

				if (result > 0) {
					if (StaticConfig.isStoreVersion) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(act, context);
							}
						});
					}
				} else {
					if (finishlistenr != null){
						finishlistenr.onFinish();
					}
				}
			}
		};
		t.start();
	}
	/**
	 * Missing parts count as "0", so "1.2" equals "1.2.0"; a part that is not a number on either
	 * side falls back to string order, so "1.2a" against "1.2b" compares "2a" with "2b".
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	private static void showUpdateDialog(Activity act, Context context) {
		if (act != null) {
			AlertDialog alert = new AlertDialog.Builder(act).create();
			alert.show();
			alert.setCancelable(false);
			Window window = alert.getWindow();
			if (window != null) {
				// A transparent background lets the custom layout's own shape show; the window is
				// 1/1.2 of the screen width and half its height.
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setContentView(R.layout.view_update_dialog_custom);
				DisplayMetrics dm = act.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				window.setLayout((int) (width / 1.2), height / 2);
				TextView messageText = (TextView) window.findViewById(R.id.tv_update_content);
				messageText.setText(StaticConfig.langMap.get("a253"));
				TextView btnOk = (TextView) window.findViewById(R.id.btn_update_sure);
				TextView viewversion = (TextView) window.findViewById(R.id.tv_version_name);
				ImageView dismisslog = (ImageView) window.findViewById(R.id.btn_update_cancel);
				viewversion.setVisibility(View.GONE);
				dismisslog.setVisibility(View.GONE);
				btnOk.setText(StaticConfig.langMap.get("a254"));
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateApp(context);
						alert.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Fetches the forced-version file for "cn" or "hk"; any other region leaves the address empty,
	 * the URL constructor throws and the result is "".
	 */
	private static String getupdataversion(String region){
		String outurl  = "";
		String newVersion  = "";
		try {
			if(region.equals("cn")){
				outurl = StaticConfig.updatacnurl + StaticConfig.outputjsonproForce;
			}else if(region.equals("hk")){
				outurl = StaticConfig.updatahkurl + StaticConfig.outputjsonproForce;
			}
			Log.d("更新检测连接", "---"+ outurl);
			errorlog.writelog("更新检测连接----" + outurl);
			URL url = new URL(outurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line of the response is read; it is expected to be a JSON array whose
			// first element holds apkData.versionName.
			String jsonLine = br.readLine();
			try {
				newVersion = new JsonParser().parse(jsonLine).getAsJsonArray().get(0).getAsJsonObject().get("apkData").getAsJsonObject().get("versionName").getAsString();
				Log.d("newVersion", "" +  newVersion);
				errorlog.writelog("newVersion----" +  newVersion);
			} catch (Exception e) {
				// The fallback takes five characters starting 14 after the start of "versionName":
				// in "versionName":"1.2.3", 11 letters plus the three characters ":" reach the
				// value, giving "1.2.3".
				int index = jsonLine.indexOf("versionName");
				int laststrindx = index+14;
				newVersion = jsonLine.substring(index+14,laststrindx+5);
				Log.d("newVersion e", "" +newVersion);
				errorlog.writelog("newVersion-e---" + newVersion);
			}
			Log.d("newVersion", "" +  newVersion);
			errorlog.writelog("newVersion----" +  newVersion);
			br.close();
		}catch (Exception e){
			newVersion = "";
		}
		return newVersion;
	}
	/**
	 * Forced-area or non-store builds use the forced file and also set the download address from
	 * whichever region answered; other builds only read the version. Each mode tries "cn" first
	 * and falls back to "hk", returning "" when both give nothing or anything throws.
	 */
	private static String getVersionUrl() {
		String outurl  = "";
		String updataverson  = "";
		try {
			if (StaticConfig.isForceAreaVersion || !StaticConfig.isStoreVersion) {
				String cnversion = getupdataversion("cn");
				Log.d("cn---服务器版本号","---"+cnversion);
				errorlog.writelog("服务器版本号--cn--"+ cnversion);
				if(cnversion==null || cnversion.equals("")){
					cnversion = getupdataversion("hk");
					Log.d("hk---服务器版本号","---"+cnversion);
					errorlog.writelog("服务器版本号--hk--"+ cnversion);
					if( cnversion==null || cnversion.equals("")){
						return "";
					}else{
						// The download address pairs the region that answered with the path for
						// the current area version.
						StaticConfig.updatadownurl = StaticConfig.updatahkurl + StaticConfig.SeveviceupdatadownMap.get(StaticConfig.areaVerson);
					}
				}else{
					StaticConfig.updatadownurl = StaticConfig.updatacnurl + StaticConfig.SeveviceupdatadownMap.get(StaticConfig.areaVerson);
				}
				updataverson = cnversion;
			}else{
				outurl = StaticConfig.updatacnurl + StaticConfig.outputjsonpro;
				outurl = getVersionName(outurl);

				if (outurl == null || outurl.equals("")) {
					outurl = StaticConfig.updatahkurl + StaticConfig.outputjsonpro;
					outurl = getVersionName(outurl);
				}
                if(outurl==null || outurl.equals("")){
                    return "";
                }
                updataverson = outurl;
			}
		}catch (Exception e){

		}
		return updataverson;
	}

	/**
	 * Same fetch and fallback parsing as getupdataversion, but for a full address given by the
	 * caller.
	 */
	private static String getVersionName(String outurl ) {
		String newVersion  = "";
		try {
			Log.d("更新检测连接", "---"+ outurl);
			errorlog.writelog("更新检测连接----" + outurl);
			URL url = new URL(outurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String jsonLine = br.readLine();
			try {
				newVersion = new JsonParser().parse(jsonLine).getAsJsonArray().get(0).getAsJsonObject().get("apkData").getAsJsonObject().get("versionName").getAsString();
				Log.d("newVersion", "" +  newVersion);
				errorlog.writelog("newVersion----" +  newVersion);
			} catch (Exception e) {
				int index = jsonLine.indexOf("versionName");
				int laststrindx = index+14;
				newVersion = jsonLine.substring(index+14,laststrindx+5);
				Log.d("newVersion e", "" +newVersion);
				errorlog.writelog("newVersion-e---" + newVersion);
			}
			Log.d("newVersion", "" +  newVersion);
			errorlog.writelog("newVersion----" +  newVersion);
			br.close();
		}catch (Exception e){
			newVersion = "";
		}
		return newVersion;
	}

	public static void updateApp(Context context) {
		String appPackageName = context.getPackageName();
		try {
			if (TextUtils.isEmpty(appPackageName)) {
				return;
			}
			// Opens the app's own store page through a market URI; if no activity handles it,
			// startActivity throws and the stack trace is printed.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Schedules a single run of updateToken 480000 ms (8 minutes) ahead, only while signed in and
	 * only when no task is pending, so repeated calls do not stack tasks.
	 */
	public static void startTimer(Context context){
		try{
			if(StaticConfig.isSignin){
				if(StaticConfig.loginTimer == null){
					StaticConfig.loginTimer = new Timer();
				}
				if(StaticConfig.loginTimertask == null){
					StaticConfig.loginTimertask = new TimerTask() {
						@Override
						public void run() {
							Log.d("SigninstartTimer", "TimerTask");
							updateToken(context);
						}
					};
					// A Timer runs its tasks on its own background thread, so updateToken is
					// called off the UI thread.
					StaticConfig.loginTimer.schedule(StaticConfig.loginTimertask, 480000L);
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * Both fields are nulled after cancelling, because a cancelled Timer or TimerTask cannot be
	 * scheduled again; startTimer then builds new ones.
	 */
	public static void stopTimer(){
		if(StaticConfig.loginTimertask != null){
			StaticConfig.loginTimertask.cancel();
			StaticConfig.loginTimertask = null;
		}
		if(StaticConfig.loginTimer != null){
			StaticConfig.loginTimer.purge();
			StaticConfig.loginTimer.cancel();
			StaticConfig.loginTimer = null;
		}
	}
	/**
	 * Does nothing offline. While signed in it restarts the timer on a new thread, so each firing
	 * schedules the next one 8 minutes later and the cycle repeats until stopTimer is called or
	 * sign-in ends.
	 */
	public static void updateToken(final Context context) {
		if(StaticConfig.isOfflineStatus){
			return;
		}
		if(StaticConfig.isSignin){
			Thread t = new Thread() {
				@Override
				public void run() {
					stopTimer();
					startTimer(context);
				}
			};
			t.start();
		}
	}
	public static void reloadDialog(Activity act){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The message view is kept in the public static dialogMessage field, so it stays reachable
		// after the method returns.
		if (act != null && (dialog==null || (dialog != null & !dialog.isShowing()))) {
			dialog = new AlertDialog.Builder(act).create();
			dialog.show();
			dialog.setCancelable(false);
			Window window = dialog.getWindow();
			if (window != null) {
				window.setContentView(R.layout.reloaddialog);
				DisplayMetrics dm = act.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				window.setLayout((int) (width / 1.4), height / 6);
				dialogMessage = (TextView) window.findViewById(R.id.reloadText);
				dialogMessage.setText(StaticConfig.langMap.get("a185"));
			}
		}
	}
	public static void loadfailDialog(final Activity act, final WebView view,String msg) {
		if (loadfaildialog != null && loadfaildialog.isShowing()) {
			loadfaildialog.dismiss();
		}
		// Nothing is shown when the activity is finishing or a fail dialog is still showing.
		if (act.isFinishing() || act == null || (loadfaildialog!=null && (loadfaildialog != null && loadfaildialog.isShowing()))){
		}else{
			errorlog.writelog("act loadFailDialog" + act);
			errorlog.writelog("act loadFailDialog" + (act!=null));
			loadfaildialog = new AlertDialog.Builder(act).create();
			loadfaildialog.show();
			loadfaildialog.setCancelable(false);
			Window window = loadfaildialog.getWindow();
			if (window != null) {
				window.setContentView(R.layout.retrydialog);
				DisplayMetrics dm = act.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				window.setLayout((int) (width / 1.4), height / 6);
				TextView message = (TextView) window.findViewById(R.id.retryText);
				if(msg=="netWork"){
					message.setText(StaticConfig.langMap.get("a084"));
				} else{
					message.setText(StaticConfig.langMap.get("a189"));
				}
				Button retryBtn = (Button) window.findViewById(R.id.retryBtn);
				Button backBtn  = (Button)window.findViewById(R.id.backBtn);
				retryBtn.setText(StaticConfig.langMap.get("a074"));
				backBtn.setText(StaticConfig.langMap.get("a161"));
				retryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry stops the watchdog and clears loadfaildialog, so the null check in
						// startConnectTimer's task can show a dialog again, then reloads the page.
						stopConnectTimer();
						loadfaildialog.dismiss();
						loadfaildialog=null;
						view.reload();
					}
				});
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopConnectTimer();
						loadfaildialog.dismiss();
						act.onBackPressed();
					}
				});
			}
		}
	}
	/**
	 * Watchdog for page loads: if not stopped within 120000 ms (2 minutes), it shows the
	 * load-failure dialog and stops the WebView; a second call while a task is pending does
	 * nothing.
	 */
	public static void startConnectTimer(final WebView view,final Activity act) {
		if(connectTimer == null){
			connectTimer = new Timer();
		}
		if( connectTimertask == null){
			connectTimertask = new TimerTask() {
				@Override
				public void run() {
					Log.d("onPause", "TimerTask");
					// The task stops its own timer first, so the fields are null again and a later
					// startConnectTimer can schedule a fresh watchdog.
					stopConnectTimer();
					// Dialogs and WebView calls must run on the UI thread, while this task runs on
					// the Timer's thread.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("onPause", "init-startConnectTimer----");
							if (loadfaildialog==null && act != null) {
								loadfailDialog(act,view,"");
								view.stopLoading();
							}
						}
					});
				}
			};
			connectTimer.schedule(connectTimertask, 120000);
		}
	}
	/**
	 * Called from the dialog buttons and from the task itself; safe to call when nothing is
	 * scheduled because each field is checked for null.
	 */
	public static void stopConnectTimer() {
		if(connectTimertask != null){
			connectTimertask.cancel();
			connectTimertask = null;
		}
		if(connectTimer != null){
			connectTimer.purge();
			connectTimer.cancel();
			connectTimer = null;
		}
	}
	private static void alert_UpdateDialog(String updateurl, Activity act){
	}
}
