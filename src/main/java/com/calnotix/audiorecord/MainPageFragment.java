/*
 * Lets the user type a project number, fetches that project from the service, stores its scripts
 * and settings on the device, and starts recording on the next pending script. A click first
 * checks whether the saved speaker code is still bound (checkTimeOutUnbind), then checkProject →
 * getProjectInfo does the HTTP request on a worker thread. That request fills scriptnamelist,
 * batchnamelist and taskArraylist, writes files, and shows a status dialog. Confirming the dialog
 * runs setLoginTag/addrecord, which read or rebuild the per-project task file through readusertask
 * and open the tutorial activity. Worker threads change the screen only through postTextchange or
 * runOnUiThread, and isGetProject blocks new fetches while one is running.
 */
package com.calnotix.audiorecord;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.calnotix.audiorecord.app.MyApplication;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.common.fileUtil;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;
import com.calnotix.audiorecord.utils.TimeUtil;
import com.calnotix.audiorecord.utils.Utils;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the toRecordnext listener so that a toRecordnext created in onActivityResult can
 * report back through toRecordnextComplete.
 */
public class MainPageFragment extends BaseFragment implements toRecordnext.toRecordnextListener{
    /**
     * Inflated once and reused across onCreateView calls. It is cleared in onDestroy so the next
     * creation inflates a new one.
     */
    private View rootView;
    private TextView versionmaintext;
    private Button getprobtn;
	private EditText projectnum;
	private TextView projectText;
	private TextView mainfgappname;
	private TextView pleaseinpuNO;
	/**
	 * Names of scripts the server reports as complete. It is recreated after every successful
	 * configuration save and only appended to while building the dialog text.
	 */
	private ArrayList<String> uploadlist;
	private AlertDialog uploadTipDialog;
	private DeleteFiles fileDeleter=new DeleteFiles();
    /**
     * Copy of the per-fetch map from script file name to the server's isComplete string, plus the
     * filterCode, creationTime and timeoutHours entries. readusertask reads it to decide whether
     * an uploaded script must be recorded again.
     */
    private Map<String, String> taskArraylist;
	/**
	 * Second underscore-separated part of each downloaded script name, for example "B1" from
	 * "X_B1_S2.txt". It is used to copy Batch.txt once per batch.
	 */
	private ArrayList<String> batchnamelist;
	/**
	 * File names of the scripts written by downloadScripts, excluding Batch.txt and setting.json.
	 * readusertask may remove TEST scripts from it.
	 */
	private ArrayList<String> scriptnamelist;
	private String checkservicewraing;

	@Inject
	NetWorkModle netWorkModle;
	/**
	 * Gate for the fetch button. The click is ignored while this is false. It is cleared when the
	 * worker thread starts and set back to true on every exit path, including getProjectInfo's
	 * finally block.
	 */
	private boolean isGetProject = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to happen here, before setLoginTag can use netWorkModle.
		ComponentManager.getAppComponent(getActivity()).inject(this);
		isGetProject=true;
		Log.d("TAG","onCreate--Fragment创建好了");
		errorlog.writelog("onCreate--Fragment创建好了");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a later call the cached view may still be attached to its old container. It is
		// detached first, because a view that already has a parent cannot be added to another one.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_main_page, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Dropping the cached view forces a fresh inflate if the fragment is created again.
		rootView = null;
		super.onDestroy();

	}

	/**
	 * Fills the title, prompt and hint from the language map. In offline mode the title gets a233
	 * appended in parentheses. This runs in onActivityCreated and again in onResume, so a language
	 * change shows up on return.
	 */
	private void inintUIBtntext() {
		if (StaticConfig.isOfflineStatus) {
			mainfgappname.setText(StaticConfig.langMap.get("a065") + "(" + StaticConfig.langMap.get("a233") + ")");
		}else{
			mainfgappname.setText(StaticConfig.langMap.get("a065"));
		}

		pleaseinpuNO.setText(StaticConfig.langMap.get("a066"));
		projectnum.setHint(StaticConfig.langMap.get("a067"));
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These views are looked up through the activity, so the fragment layout must already be
		// attached to it by the time onActivityCreated runs.
		Button buthelp = (Button) getActivity().findViewById(R.id.more_select_btn);
		buthelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-enables fetching when the user leaves for the more_select screen.
				isGetProject=true;
				Intent startRecording = new Intent(getActivity(), more_select.class);
				startActivity(startRecording);
			}
		});

		versionmaintext = (TextView) getActivity().findViewById(R.id.versionmainnum);
		TextView feedBack = (TextView) getActivity().findViewById(R.id.feedBack);
		versionmaintext.setText(StaticConfig.personSystemVersion+StaticConfig.areaVerson+"_"+StaticConfig.packageVERSION);
		feedBack.setText(StaticConfig.langMap.get("a246"));
        getprobtn= (Button) getActivity().findViewById(R.id.getprobtn);
		mainfgappname= (TextView) getActivity().findViewById(R.id.mainfgappname);
		pleaseinpuNO= (TextView) getActivity().findViewById(R.id.pleaseinpuNO);
        projectnum= (EditText) getActivity().findViewById(R.id.projectid);
        projectText= (TextView) getActivity().findViewById(R.id.projectText);
        inintUIBtntext();
        getprobtn.setOnClickListener(getproclickListener);
		feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.loadfeedbackDialog(rootView.getContext(), StaticConfig.langMap.get("a244"));
			}
		});
	}

	private View.OnClickListener getproclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isGetProject) {
				Log.d("getproclick", "getproclick");
				errorlog.writelog("getproclick");
				String projectno = projectnum.getText().toString().trim();
				// Empty input only shows the a001 prompt; no request is made.
				if (projectno.equals("")) {
					projectText.setText(StaticConfig.langMap.get("a001"));
				} else {
					String regionCode="";
					String aggregated = projectnum.getText().toString().trim().toUpperCase();

					if(aggregated.contains("@")){
						if (aggregated.split("@").length>1){
							regionCode=aggregated.split("@")[0];
							StaticConfig.ProjectNUM=aggregated.split("@")[1];
						}else{
							StaticConfig.ProjectNUM=aggregated;
						}
					}else{
						StaticConfig.ProjectNUM=aggregated;
					}
					projectText.setText(StaticConfig.langMap.get("a002")+"  " + StaticConfig.ProjectNUM + "  "+StaticConfig.langMap.get("a003"));

					// Effectively final copy so the anonymous Runnable and dialog listeners can
					// capture the region code.
					String finalRegionCode = regionCode;
					new Thread(new Runnable() {
						@Override
						public void run() {
							isGetProject=false;

							Log.e("TAG","StaticConfig.ProjectNUM---"+StaticConfig.ProjectNUM+"\t"+"StaticConfig.PhoneID"+StaticConfig.PhoneID);
							// With no saved speaker code the unbind check is skipped and
							// checkProject gets an empty speaker code. Otherwise the server is
							// asked first whether that code was deleted.
							String myspeakercode =  fileUtil.getMySpeakerCode();
							if(!myspeakercode.equals("")){
								// 有本地发音人编码时先检查是否已被解绑
								String temp = get_network.checkTimeOutUnbind(StaticConfig.verurl, StaticConfig.ProjectNUM, StaticConfig.speakeruid, myspeakercode);
								// An empty reply counts as a failed check. The button is
								// re-enabled and a004 is shown.
								if (!temp.equals("")) {
									try {
										JSONObject jsonObject = new JSONObject(temp);
										boolean resultString = jsonObject.getBoolean("result");
										if(resultString){
											JSONObject data = jsonObject.getJSONObject("data");
											JSONObject speaker = data.getJSONObject("speaker");
											boolean isdelete = speaker.getBoolean("isDelete");
											// A deleted speaker code needs user confirmation
											// before fetching. Confirm runs checkProject on the UI
											// thread, which is fine because getProjectInfo starts
											// its own thread. Cancel only re-enables the button.
											if(isdelete){
												//说明已经被删除了，需要重新申请
												if (getActivity() != null) {
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															new SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE)
																	.setTitleText("")
																	.setContentText(myspeakercode + StaticConfig.langMap.get("a314"))
																	.setConfirmText(StaticConfig.langMap.get("a069"))
																	.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
																		@Override
																		public void onClick(SweetAlertDialog sweetAlertDialog) {
																			checkProject(StaticConfig.cnverurl, StaticConfig.ProjectNUM, StaticConfig.PhoneID, StaticConfig.speakeruid, finalRegionCode,myspeakercode);
																			sweetAlertDialog.dismissWithAnimation();
																		}
																	})
																	.setCancelText(StaticConfig.langMap.get("a078"))
																	.showCancelButton(true)
																	.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
																		@Override
																		public void onClick(SweetAlertDialog sweetAlertDialog) {
																			isGetProject=true;
																			sweetAlertDialog.cancel();
																		}
																	})
																	.show();
														}
													});

												} else {
													// With no activity attached a dialog cannot be
													// shown, so the failure is reported in the status
													// text instead.
													isGetProject=true;
													postTextchange(StaticConfig.langMap.get("a004")+":getActivity()==NULL",1);
												}
											}else{
												checkProject(StaticConfig.cnverurl, StaticConfig.ProjectNUM, StaticConfig.PhoneID, StaticConfig.speakeruid, finalRegionCode,myspeakercode);
											}

										}else {
											// result false means the check itself failed. The
											// server's numeric code is appended to a004.
											isGetProject = true;
											int code = jsonObject.getInt("code");
											postTextchange(StaticConfig.langMap.get("a004") + ":" + code, 1);
										}
									} catch (JSONException e) {
										isGetProject = true;
										postTextchange(StaticConfig.langMap.get("a004"),1);
									}
								}else{
									isGetProject=true;
									postTextchange(StaticConfig.langMap.get("a004"),1);

								}

							}else{
								checkProject(StaticConfig.cnverurl, StaticConfig.ProjectNUM, StaticConfig.PhoneID, StaticConfig.speakeruid, finalRegionCode,"");
							}
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment. Message what 1 replaces the
	 * status text, and what 2 replaces the project number field. A null obj is ignored.
	 */
	private Handler TextUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					projectText.setText((String) msg.obj);
				}
			}
			if(msg.what == 2){
				if (msg.obj != null){
					projectnum.setText((String) msg.obj);
				}

			}
		}
	};

	/**
	 * The single path by which worker threads change on-screen text. The type value selects the
	 * target view in TextUiHandler.
	 */
	private void postTextchange(String tips,int type) {
		Message m = Message.obtain();
		m.what = type;
		m.obj = tips;
		TextUiHandler.sendMessage(m);
	}

	/**
	 * Looks up the service URL for the current area version in SeveviceMap and stores it in
	 * StaticConfig.verurl. It records the project's service area, then starts the fetch.
	 * checkservicewraing is reset to "" first, which selects the message used by the other
	 * branches.
	 */
	private void checkProject(String cnverurl, String ProjectNUM, String PhoneID,String Speakeruid,String regionCode,String SpeakerCode){
		checkservicewraing="";
		String currentversion=StaticConfig.areaVerson;
		StaticConfig.verurl = StaticConfig.SeveviceMap.get(currentversion);
		if (!StaticConfig.verurl.equals("") && checkservicewraing.equals("")) {
			ProjectTryUseUtil.setprojectServiceUrl(ProjectNUM, currentversion);
			getProjectInfo(StaticConfig.verurl, ProjectNUM, PhoneID, Speakeruid,regionCode, SpeakerCode);
		} else if (checkservicewraing.equals("NULL")) {
			postTextchange(StaticConfig.langMap.get("a004"),1);
		} else {
			postTextchange(checkservicewraing,1);
		}
	}

	/**
	 * Runs the whole fetch-and-save sequence on a new thread. The code parameter is the region
	 * code parsed from the input. The request is a POST that carries the same identifiers both in
	 * the query string and in a JSON body.
	 */
	private void getProjectInfo(final String preurl, final String projectNo, final String phoneID, final String UID, final String code,final String speakcode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Per-fetch map from script file name to its "true"/"false" completion string,
				// plus three metadata keys. It feeds the dialog text and the timeout calculation,
				// and is copied into taskArraylist.
				Map<String, String> sessionIsComplete = new HashMap<String, String>();
				//		        使用apache HTTP客户端实现
				BasicHttpParams httpParams = new BasicHttpParams();
				// Both the connection timeout and the socket read timeout are 300000 ms, which is
				// five minutes.
				HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
				HttpConnectionParams.setSoTimeout(httpParams, 300000);
				HttpClient httpClient = null;
				httpClient = new DefaultHttpClient(httpParams);
				try {
					// Only the device model is URL-encoded. The project number, phone id, uid,
					// region code and speaker code go into the query as they are.
					String url = preurl + "api/AsrFile/CheckProjectInfo?ProjectNO=" + projectNo + "&PhoneId=" + phoneID + "&Uid=" + UID + "&Code=" + code + "&SpeakerCode=" + speakcode + "&Device=" + URLEncoder.encode(StaticConfig.systemModel.trim(),"UTF-8");
					System.out.println("getProjectInfourl: " + url);
					HttpPost request = new HttpPost(url);
					HttpEntity entity;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Uid", UID);
					jsonObject.put("PhoneId", phoneID);
					jsonObject.put("ProjectNO", projectNo);
					jsonObject.put("Code", code);
					StringEntity params = new StringEntity(jsonObject.toString(), "utf-8");
					params.setContentEncoding("UTF-8");
					params.setContentType("application/json");

					request.setEntity(params);
					HttpResponse response = httpClient.execute(request);
					entity = response.getEntity();

					String result = null;
					if (entity != null) {
						result = EntityUtils.toString(entity, "UTF-8");
						entity.consumeContent();
					}

					JSONObject jsonObject1;
					System.out.println("getProjectInfo: " + result);
					jsonObject1 = new JSONObject(result);
					String code1 = jsonObject1.getString("code");
					Log.d("请求成功isupok", code1);
					boolean resultString = jsonObject1.getBoolean("result");
					Log.d("请求成功resultString", resultString + "");
					errorlog.writelog("请求成功isupok" +code1);
					// Success needs both code "0" and result true. Any other combination goes to
					// the branch that maps the code to a message.
					if (code1.equals("0") && resultString) {
						//						    获取成功
						fileUtil.setMySpeakerCode(jsonObject1.getString("speakerCode"));

						JSONArray dataArray = jsonObject1.getJSONObject("data").getJSONArray("files");
						// Reset before the file loop because downloadScripts appends to these
						// lists.
						batchnamelist=new ArrayList<>();
						scriptnamelist=new ArrayList<>();
						taskArraylist=new HashMap<>();

						// 获取 filterCode 字段
						try {
							// A missing key lands in the catch and is stored as "null". A JSON
							// null also comes back from getString as "null". Later code therefore
							// treats the string "null" as "not configured".
							String filterCode = jsonObject1.getString("filterCode");
							sessionIsComplete.put("filterCode", filterCode);
						} catch (Exception e) {
							Log.d("没有配置filterCode", e.toString());
							errorlog.writelog("没有配置数据filterCode"+ e.toString());
							sessionIsComplete.put("filterCode", "null");
						}

						// 获取 creationTime 字段
						try {
							String creationTime = jsonObject1.getString("creationTime");
							sessionIsComplete.put("creationTime", creationTime);
						} catch (Exception e) {
							Log.d("没有配置creationTime", e.toString());
							errorlog.writelog("没有配置数据creationTime"+ e.toString());
							sessionIsComplete.put("creationTime", "null");
						}

						// 获取 timeoutHours 字段
						try {
							String timeoutHours = jsonObject1.getString("timeoutHours");
							sessionIsComplete.put("timeoutHours", timeoutHours);
						} catch (Exception e) {
							Log.d("没有配置timeoutHours", e.toString());
							errorlog.writelog("没有配置数据timeoutHours"+ e.toString());
							sessionIsComplete.put("timeoutHours", "null");
						}


						try {
							for (int i = 0; i < dataArray.length(); i++) {
								String filename = dataArray.getJSONObject(i).get("fileName").toString();
								String fineinfo = dataArray.getJSONObject(i).get("content").toString();
								String fileCanForceBreak;
								String fileMinlength;
								String fileMaxlength;
								String filetopic;
								String fileForceUseBlueToothHeadset;
								String fileIsComplete;
								String highlightTime;
								String canTextFlash;
								String fileIsShowCode;
								String fileIsAllowSkip;
								String fileIsAllowSkipCount;
								// A file without isComplete defaults to "false", so it is treated
								// as pending and written to disk.
								try {
									fileIsComplete=dataArray.getJSONObject(i).getString("isComplete");
								} catch (Exception e) {
									Log.d("没有配置数据",e.toString());
									fileIsComplete="false";
									Log.d("没有配置数据isComplete",e.toString());
									errorlog.writelog("没有配置数据isComplete"+ e.toString());
								}
								// 获取 minLength 字段
								try {
									fileMinlength = dataArray.getJSONObject(i).get("minLength").toString();
								} catch (Exception e) {
									Log.d("没有配置数据minLength", e.toString());
									errorlog.writelog("没有配置数据minLength"+e.toString());  // 日志中打印 minLength 字段的错误信息
									fileMinlength = ""; // 当不存在该字段时赋值为空字符串
								}
								// 获取 maxLength 字段
								try {
									fileMaxlength = dataArray.getJSONObject(i).get("maxLength").toString();
								} catch (Exception e) {
									Log.d("没有配置数据maxLength", e.toString());
									errorlog.writelog("没有配置数据maxLength"+e.toString());
									fileMaxlength = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 highlight
								try {
									highlightTime = dataArray.getJSONObject(i).get("highlight_time").toString();
								} catch (Exception e) {
									Log.d("没有配置数据highlight_time", e.toString());
									errorlog.writelog("没有配置数据highlight_time"+e.toString());
									highlightTime = "";
								}

								// 获取 can_text_flash
								try {
									canTextFlash = dataArray.getJSONObject(i).get("can_text_flash").toString();
								} catch (Exception e) {
									Log.d("没有配置数据can_text_flash", e.toString());
									errorlog.writelog("没有配置数据can_text_flash"+e.toString());
									canTextFlash = "";
								}

								// 获取 topic
								try {
									filetopic = dataArray.getJSONObject(i).get("topic").toString();
								} catch (Exception e) {
									Log.d("没有配置数据fileTopic", e.toString());
									errorlog.writelog("没有配置数据fileTopic"+e.toString());
									filetopic = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 can_forced_break
								try {
									fileCanForceBreak = dataArray.getJSONObject(i).get("can_forced_break").toString();
								} catch (Exception e) {
									Log.d("没有配置数据fileCanForceBreak", e.toString());
									errorlog.writelog("没有配置数据fileCanForceBreak"+e.toString());
									fileCanForceBreak = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 forced_use_bluetooth_headset
								try {
									fileForceUseBlueToothHeadset = dataArray
											.getJSONObject(i)
											.get("forced_use_bluetooth_headset")
											.toString();
								} catch (Exception e) {
									Log.d("fileForceUseBlueTooth", e.toString());
									errorlog.writelog("没有配置数据fileForceUseBlueToothHeadset"+e.toString());
									fileForceUseBlueToothHeadset = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 is_show_code
								try {
									fileIsShowCode = dataArray.getJSONObject(i).get("is_show_code").toString();
								} catch (Exception e) {
									Log.d("没有配置数据fileIsShowCode", e.toString());
									errorlog.writelog("没有配置数据fileIsShowCode"+e.toString());
									fileIsShowCode = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 allow_skip
								try {
									fileIsAllowSkip = dataArray.getJSONObject(i).get("allow_skip").toString();
								} catch (Exception e) {
									Log.d("没有配置数据fileIsAllowSkip", e.toString());
									errorlog.writelog("没有配置数据fileIsAllowSkip"+e.toString());
									fileIsAllowSkip = "";  // 当不存在该字段时赋值为空字符串
								}

								// 获取 allow_skip_count
								try {
									fileIsAllowSkipCount = dataArray.getJSONObject(i).get("allow_skip_count").toString();
								} catch (Exception e) {
									Log.d("fileIsAllowSkipCount", e.toString());
									errorlog.writelog("没有配置数据fileIsAllowSkipCount"+e.toString());
									fileIsAllowSkipCount = "";  // 当不存在该字段时赋值为空字符串
								}


								Log.d("filename", filename);
								Log.d("fineinfo", fineinfo);
								Log.d("fileCanForceBreak",fileCanForceBreak);
								Log.d("fileForceUseBlueTooth",fileForceUseBlueToothHeadset);
								Log.d("fileTopic",filetopic);
								Log.d("fileIsShowCode",fileIsShowCode);
								Log.d("fileIsComplete",""+fileIsComplete);
								Log.d("fileIsAllowSkip",""+fileIsAllowSkip);
								Log.d("fileIsAllowSkipCount",""+fileIsAllowSkipCount);

								// Completion is recorded before the skip, so finished scripts
								// still appear in the dialog even though they are not written.
								sessionIsComplete.put(filename,fileIsComplete);

								// Completed scripts are not written and never enter scriptnamelist
								// or batchnamelist.
								if(fileIsComplete.equals("true")){
									continue;
								}
								// The first failed write stops the whole fetch with a005. Files
								// already written in earlier iterations stay on disk.
								boolean isOkdown=downloadScripts(filename, fineinfo);
								if (!isOkdown) {
									// 保存配置文件失败
									postTextchange(StaticConfig.langMap.get("a005"),1);
									Log.d("downloadScripts","获取失败弹框提示");
									isGetProject=true;
									return;
								}
								boolean isOkdownInfo=downloadSettingInfo(filename, filetopic,fileCanForceBreak,fileForceUseBlueToothHeadset,fileMinlength,fileMaxlength,fileIsShowCode,fileIsAllowSkip,fileIsAllowSkipCount,highlightTime,canTextFlash);
								if (!isOkdownInfo) {
									// 保存配置文件失败
									postTextchange(StaticConfig.langMap.get("a005"),1);
									Log.d("downloadSettingInfo","获取失败弹框提示");
									isGetProject=true;
									return;
								}

							}
							// Only reached when every file succeeded. An aborted fetch leaves
							// taskArraylist as the empty map created above.
							taskArraylist=new HashMap<>(sessionIsComplete);
						} catch (Exception e) {
							Log.d("exception", e.toString());
							postTextchange(StaticConfig.langMap.get("a005"),1);
							isGetProject=true;
							return;
						}
						// A Batch.txt written into the scripts folder is copied to the setting
						// folder once per batch name, then deleted. For batch "B1" the copy is
						// uid_project_B1_Batch.txt. Repeated batch names overwrite the same copy,
						// and any name that resolves outside the setting folder is skipped.
						File oldscriptfile = new File(fileDir.SCRIPTS_DIR+"/Batch.txt");
						if(oldscriptfile.exists()){
							for(String batchname:batchnamelist){
								File newscriptfile =new File(fileDir.SETTING_DIR+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_"+batchname+"_Batch.txt");
								try {
									if (!isInsideDir(fileDir.SETTING_DIR, newscriptfile)) {
										continue;
									}
									copyFileUsingFileStreams(oldscriptfile, newscriptfile);
								} catch (IOException ignored) {
								}
							}
							fileDeleter.deleteFile(oldscriptfile.toString());
						}

						// 保存authBook页面
						String authBook =  jsonObject1.getString("authBook");

						Log.d("authBook", "authBook: " + authBook);

						if(authBook.equals("null")){
							isGetProject=true;
							postTextchange(StaticConfig.langMap.get("a311"),1);
							return;
						}else{
							JSONObject authBookJson = new JSONObject(authBook);
							String authBookContent = authBookJson.getString("content");
							String authBookName = authBookJson.getString("name");
							if(authBookContent.equals("null") || authBookName.equals("null")){
								isGetProject=true;
								postTextchange(StaticConfig.langMap.get("a311"),1);
								return;
							}else{
								// The book name is used as both the page title and the heading.
								// The content string is inserted into the body unchanged.
								String htmlString =   "<!DOCTYPE html>\n" +
											"<html>\n" +
											"\t<head>\n" +
											"\t\t<meta charset=\"utf-8\">\n" +
											"\t\t<title>"+authBookName+"</title>\n" +
											"\t</head>\n" +
											"\t<body>\n" +
											"<h2>"+authBookName+"</h2>"+
											authBookContent+
											"\t</body>\n" +
											"</html>";

								try {
									// Written to the config folder as <project>_authBook.html,
									// replacing any earlier copy. A write failure stops the fetch
									// with a311.
									FileWriter authbook = new  FileWriter(fileDir.CONFIGDIR+StaticConfig.ProjectNUM+"_authBook.html",false);
									authbook.write(htmlString);
									authbook.close();
								} catch (IOException e) {
									isGetProject=true;
									postTextchange(StaticConfig.langMap.get("a311"),1);
									return;
								}
							}

						}

						//保存IP信息
						try {
							String clientIp = jsonObject1.getString("clientIp");
							StaticConfig.clientIp = clientIp;

							try {
								FileWriter userinfo = new  FileWriter(fileDir.CONFIGDIR+"ip_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt",false);
								userinfo.write(clientIp);
								userinfo.close();
							} catch (IOException ignored) {
							}
						} catch (JSONException ignored) {

						}

						//保存信息
						boolean isOksaveconfig=ProjectTryUseUtil.setProConfig(StaticConfig.ProjectNUM,rootView.getContext());
						if (isOksaveconfig) {
							isGetProject=true;
							uploadlist=new ArrayList<>();
							Utils.getProjectInfo(new Utils.getProjectInfoListenr() {
								@Override
								public void onFinish(Boolean isOk) {
									if (!isOk) {
										Toast.makeText(rootView.getContext(), StaticConfig.langMap.get("a189"), Toast.LENGTH_LONG).show();
									} else {
										Log.d("ProjectTryUseUtil", "设置配置成功");

										// The dialog text starts with one line for each configured
										// metadata value, followed by one line per script.
										String isCompleteString="";
										// 读取 filterCode、creationTime 和 timeoutHours 字段
										if(!sessionIsComplete.get("filterCode").equals("null")){
											isCompleteString += StaticConfig.langMap.get("a308")+":" + sessionIsComplete.get("filterCode") + "\n";
										}
										if(!sessionIsComplete.get("creationTime").equals("null")){
											isCompleteString += StaticConfig.langMap.get("a309")+":" + sessionIsComplete.get("creationTime") + "\n";
										}
										if(!sessionIsComplete.get("timeoutHours").equals("null")){
											isCompleteString += StaticConfig.langMap.get("a423")+":" + sessionIsComplete.get("timeoutHours") + "\n";
										}

										boolean Isok = true;
										int code = 200;
										String deviceName = "";

										// In multi-channel mode the server's channel list is
										// fetched, and the device name registered on this channel
										// is taken from it. If the reply cannot be read, Isok
										// stays true and code stays 200, so the flow continues as
										// if the check passed.
										if (StaticConfig.isMultChannel) {
											try {
												String getchannel = get_network.getChannelInfos(preurl, projectNo, UID, StaticConfig.CHANNEL_NUM, phoneID, URLEncoder.encode(StaticConfig.systemModel,"utf-8").trim());
												JSONObject islot = new JSONObject(getchannel);
												Isok = islot.getBoolean("result");
												code = islot.getInt("code");
												JSONArray devicechannel = islot.getJSONObject("data").getJSONArray("deviceChannels");
												for (int srr = 0; srr < devicechannel.length(); srr++) {
													String channel = devicechannel.getJSONObject(srr).get("channel").toString().trim();
													if (StaticConfig.CHANNEL_NUM.equals(channel)) {
														deviceName = devicechannel.getJSONObject(srr).get("deviceName").toString().trim();
														break;
													}
												}

											} catch (IOException e) {
												//获取失败继续进入提交阶段
											} catch (JSONException e) {
												//获取失败继续进入提交阶段
											}

										}
										// Channel "0" lists every non-TEST script key, skipping
										// Batch, setting.json and the three metadata keys. Any
										// other channel lists only keys containing TEST. Listed
										// scripts marked "true" get a128 and are added to
										// uploadlist; the others get a130 and a286.
										if (Isok) {
											for (String key:sessionIsComplete.keySet()){
												if(StaticConfig.CHANNEL_NUM.equals("0")){
													if((!key.contains("TEST")) && (!key.contains("Batch")) && (!key.contains("setting.json")) && (!key.contains("filterCode")) &&(!key.contains("creationTime"))&&(!key.contains("timeoutHours"))){
														if(sessionIsComplete.get(key).equals("true")){
															isCompleteString += key+ StaticConfig.langMap.get("a128")+"\n";
															uploadlist.add(key);
														}else{
															isCompleteString += key+ StaticConfig.langMap.get("a130")+ StaticConfig.langMap.get("a286")+"\n";
														}
													}

												}else{
													if (key.contains("TEST")){
														if(sessionIsComplete.get(key).equals("true")){
															isCompleteString += key+ StaticConfig.langMap.get("a128")+"\n";
															uploadlist.add(key);
														}else{
															isCompleteString += key+ StaticConfig.langMap.get("a130")+StaticConfig.langMap.get("a286")+"\n";
														}
													}

												}

												// This runs for every key regardless of channel. A
												// script key needs at least three underscore parts,
												// and the timeout is stored under its first part
												// plus the speaker uid. For "A_B_C.txt" the
												// preference key is "A_" followed by the uid.
												if (!sessionIsComplete.get("timeoutHours").equals("null")) {
													// 为脚本保存超时时间
													if (!key.contains("TEST") && !key.contains("Batch") && !key.contains("setting.json") && !key.contains("filterCode") &&!key.contains("creationTime") && !key.contains("timeoutHours")) {
														// 按 _ 分割脚本名
														String[] parts = key.split("_");

														if (parts.length >= 3) {
															// 提取日期时间字符串
															if (!sessionIsComplete.get("creationTime").equals("null")) {
																String creationTime = sessionIsComplete.get("creationTime");
																String timeoutHoursStr = sessionIsComplete.get("timeoutHours");

																try {
																	// 将字符串转换为 Date 对象
																	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZZZZZ");
																	sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));  // 设置时区为 +08:00
																	// The regex keeps three fraction digits and drops
																	// the rest, so ".1234567" becomes ".123". The value
																	// is then parsed in the +08:00 zone.
																	Date creationDate = sdf.parse(creationTime.replaceFirst("(\\.\\d{3})\\d+", "$1"));

																	// 将 timeoutHours（小时）转换为毫秒
																	long timeoutHoursInMillis = Long.parseLong(timeoutHoursStr) * TimeUtil.ONE_HOUR_MILLIONS;

																	// 计算新的时间，将 timeoutHours（小时）添加到 creationTime
																	Date newDate = new Date(creationDate.getTime() + timeoutHoursInMillis);

																	// 格式化为 "yyyy-MM-dd HH:mm" 格式
																	SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm");
																	// The deadline is shown in the device's own time
																	// zone, formatted to the minute.
																	sdfOutput.setTimeZone(TimeZone.getDefault());  // 设置默认时区

																	// 获取超时时间
																	String timeoutTime = sdfOutput.format(newDate);
																	System.out.println("超时时间是: " + timeoutTime);
																	String timeoutTimeyy = "【" + "超时警告" + ":" + timeoutTime + "】";
																	System.out.println("最终存储: " + timeoutTimeyy);

																	//存放超时时间
																	MyApplication.getInstance()
																			.getPrefsManager()
																			.putString(parts[0] + "_" + StaticConfig.speakeruid, timeoutTimeyy);


																} catch (ParseException e) {
																	System.err.println("日期解析失败: " + e.getMessage());
																} catch (NumberFormatException e) {
																	System.err.println("超时时间格式错误: " + e.getMessage());
																}
															}
														}
													}
												}

											}

											// The dialog needs the UI thread and an attached
											// activity. If the fragment is detached, the summary
											// is dropped silently.
											if (getActivity() != null) {
												final String finalIsCompleteString = isCompleteString;

												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														showUploadDialog(finalIsCompleteString);

													}
												});

											}

										} else {

											// Code 220 names the device already holding this
											// channel, through a310. Any other failure shows only
											// the raw code.
											if (code == 220) {
												postTextchange(StaticConfig.langMap.get("a310")+":" + deviceName,1);
											} else{
												postTextchange("code:" + code,1);
											}

										}
									}
								}
							});
						} else {
							isGetProject=true;
							postTextchange(StaticConfig.langMap.get("a005"),1);
							Log.d("ProjectTryUseUtil", "设置配置失败");
						}

					} else{
						// Unknown codes fall back to their own text, and code 401 uses the
						// server's message instead. Code 207 shows a dialog that offers to fetch
						// again with an empty speaker code and the same region code.
						String message=StaticConfig.langMap.get(code1);
						if (message == null) {
							message=code1;
						}
						if (code1.equals("401")) {
							message=jsonObject1.getString("message");
						}
						if(code1.equals("207")){
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE)
												.setTitleText("")
												.setContentText(speakcode + StaticConfig.langMap.get("a422"))
												.setConfirmText(StaticConfig.langMap.get("a069"))
												.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														checkProject(StaticConfig.cnverurl, StaticConfig.ProjectNUM, StaticConfig.PhoneID, StaticConfig.speakeruid, code,"");
														sweetAlertDialog.dismissWithAnimation();
													}
												})
												.setCancelText(StaticConfig.langMap.get("a078"))
												.showCancelButton(true)
												.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(SweetAlertDialog sweetAlertDialog) {
														sweetAlertDialog.cancel();
													}
												})
												.show();
									}
								});

							}

						}else{
							postTextchange(message,1);
						}
						Log.d("请求成功resultmessage", message);
						Log.d("获取失败", "");
						isGetProject=true;
					}

				} catch (JSONException e) {
					isGetProject=true;
					System.out.println("getProjectInfofail---" + e);
					errorlog.writelog("getProjectInfofail---" + e);
					postTextchange(StaticConfig.langMap.get("a004") +" "+e+" "+ StaticConfig.langMap.get("a419"),1);
					Log.d("获取失败", "");
				} catch (Exception e) {
					isGetProject=true;
					System.out.println("getProjectInfofail---" + e);
					errorlog.writelog("getProjectInfofail---" + e);
					postTextchange(StaticConfig.langMap.get("a004") +" "+e+" "+ StaticConfig.langMap.get("a073"),1);
					Log.d("获取失败", "");
				} finally {
					isGetProject=true;
					// The finally block runs after every return above, so the button is always
					// re-enabled and the client's connections are released.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

    /**
     * Replaces any open summary dialog with a new one. The window content is swapped for
     * attentiondialog only after show(), so the dialog's own layout, installed on first show, does
     * not overwrite it.
     */
    private void showUploadDialog(String isCompleteString){

        if(uploadTipDialog!=null && uploadTipDialog.isShowing()){
            uploadTipDialog.dismiss();
        }
        if(rootView.getContext()!=null){

            if(uploadTipDialog ==null || uploadTipDialog !=null && !uploadTipDialog.isShowing()){
                uploadTipDialog = new android.app.AlertDialog.Builder(rootView.getContext()).create();
                EditText mNewContent = new EditText(rootView.getContext());
                uploadTipDialog.setView(mNewContent);
                uploadTipDialog.show();
                uploadTipDialog.setCancelable(false);
                Window window = uploadTipDialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.attentiondialog);

                    DisplayMetrics dm = rootView.getContext().getResources().getDisplayMetrics();
                    // The dialog takes the screen size divided by 1.2 and 1.5. On a 1080x1920
                    // display that is 900x1280 pixels.
                    window.setLayout((int) (dm.widthPixels / 1.2), (int)(dm.heightPixels / 1.5));

                    TextView attentionText = (TextView) window.findViewById(R.id.attentionText);
                    Button attentionBtn = (Button) window.findViewById(R.id.attentionBtn);
                    Button dissattentionBtn = (Button) window.findViewById(R.id.dissattentionBtn);

                    attentionText.setText(StaticConfig.langMap.get("a241") +"\n\n"+isCompleteString);
                    attentionText.setTextSize(16);

                    dissattentionBtn.setText(StaticConfig.langMap.get("a078"));
                    attentionBtn.setText(StaticConfig.langMap.get("a062"));
                    dissattentionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uploadTipDialog.dismiss();
                            // Cancelling also clears the status text.
                            postTextchange("",1);
                        }
                    });
                    attentionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            uploadTipDialog.dismiss();
							// Only the hk4, fra4 and mum4 area versions go through setLoginTag.
							// Every other area goes straight to addrecord.
							if (StaticConfig.areaVerson.equals("hk4") ||StaticConfig.areaVerson.equals("fra4") ||StaticConfig.areaVerson.equals("mum4")){
								setLoginTag();
							}else{
								addrecord();
							}

                        }
                    });
                }



            }
        }


    }
	/**
	 * When dots_api equals ThreeLoginType no tag is sent. Otherwise the tag
	 * "DOAC_OBT@<uid>@<project>" is sent, for example "DOAC_OBT@u1@P9". Recording starts only on
	 * response code 0; any other code or an error shows the message in the status text.
	 */
	private void setLoginTag() {
		if (StaticConfig.dots_api.equals(StaticConfig.ThreeLoginType)){
			addrecord();
		}else{
			netWorkModle.setLoginTag(StaticConfig.account_id,"DOAC_OBT@" + StaticConfig.speakeruid + '@' + StaticConfig.ProjectNUM)
					.subscribe(new Consumer<ResponseBean>() {
						@Override
						public void accept(ResponseBean responseBean) throws Exception {
							if (responseBean.getCode() == 0) {
								addrecord();
							} else {
								postTextchange(responseBean.getMessage(), 1);
							}

						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							postTextchange(throwable.getLocalizedMessage(), 1);
						}
					});
		}

	}
	/**
	 * getSessionId returns the first script still marked start. Only then does the tutorial screen
	 * open; otherwise a006 is shown.
	 */
	private void addrecord() {
		String scriptname =getSessionId();
		Log.d("获取scriptname", "---" + scriptname);
		if(!scriptname.equals("")){
			startTeachHelp();
		}else{
			postTextchange(StaticConfig.langMap.get("a006"),1);
		}

	}

	private void startTeachHelp() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), teachhelpActivity.class);
			intent.putExtra("pageName", "recordStep");
			// Request code 12. The tutorial answers with result codes 22, 33, 44 or 66, which
			// onActivityResult handles.
			startActivityForResult(intent, 12);
		}
	}

	/**
	 * Creates the task file <uid>_<project>_start.txt with one "name\tchannel\tstart" line per
	 * script for this channel. It also writes a <uid>_<project>_redo.txt copy with "name\t-1"
	 * lines. Only a failure on the start file makes it return false.
	 */
	private boolean saveusertask(ArrayList<String> alluserscriptnamelist){
		File usertaskStart =new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_start.txt");
		File backUpusertaskStart =new File(fileDir.CONFIGDIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_redo.txt");
		try {
			if(alluserscriptnamelist.size()>1){
				// Orders scripts by the number after the last "_S", then by plain string order.
				// "a_S2.txt" comes before "a_S10.txt", although string order alone would reverse
				// them.
				Collections.sort(alluserscriptnamelist, new Comparator<String>() {
					@Override
					public int compare(String scriptName1, String scriptName2) {
						// 提取_S后面的数字
						int num1 = extractNumberAfterS(scriptName1);
						int num2 = extractNumberAfterS(scriptName2);

						// 如果数字不同，按数字排序
						if (num1 != num2) {
							return Integer.compare(num1, num2);
						}

						// 如果数字相同，按字符串自然顺序排序
						return scriptName1.compareTo(scriptName2);
					}

					/**
					 * 提取_S后面的数字
					 */
					private int extractNumberAfterS(String scriptName) {
						// A name without "_S", or with text before ".txt" that is not a number,
						// gets 0 and sorts first. "a_S2_TEST.txt" yields "2_TEST", which fails to
						// parse, so it gets 0.
						try {
							int sIndex = scriptName.lastIndexOf("_S");
							if (sIndex == -1) {
								return 0; // 如果没有_S，返回0
							}

							// 提取_S后面的部分
							String afterS = scriptName.substring(sIndex + 2);
							// 去掉.txt后缀
							String numStr = afterS.substring(0, afterS.lastIndexOf(".txt"));
							// 转换为数字
							return Integer.parseInt(numStr);
						} catch (Exception e) {
							return 0; // 解析失败时返回0
						}
					}
				});
			}

			FileWriter usertaskStartwriter = new  FileWriter(usertaskStart,false);
            for(String scriptname: alluserscriptnamelist){
                // 通道为0时写入所有非测试脚本，从0开始
                // 通道不为0时只写入测试脚本

                if(StaticConfig.CHANNEL_NUM.equals("0")){
                    // The pattern matches any name ending in "TEST.txt". Channel "0" writes only
                    // the other scripts, and other channels write only these.
                    if(!scriptname.matches("^.*?TEST\\.txt$")){
                        String info=scriptname+"\t"+StaticConfig.CHANNEL_NUM+"\tstart"+"\n";
                        usertaskStartwriter.write(info);
                    }
                }else{
                    if(scriptname.matches("^.*?TEST\\.txt$")){
                        String info=scriptname+"\t"+StaticConfig.CHANNEL_NUM+"\tstart"+"\n";
                        usertaskStartwriter.write(info);
                    }
                }
			}
			usertaskStartwriter.close();

			try {
                FileWriter rebackwriter = new  FileWriter(backUpusertaskStart,false);
                for(String scriptname:alluserscriptnamelist){
					if(StaticConfig.CHANNEL_NUM.equals("0")) {
						if(!scriptname.matches("^.*?TEST\\.txt$")){
                            String info=scriptname+"\t"+"-1"+"\n";
                            rebackwriter.write(info);
                        }

                    }
                    else{
                        if(scriptname.matches("^.*?TEST\\.txt$")){
                            String info=scriptname+"\t"+"-1"+"\n";
                            rebackwriter.write(info);
                        }
                    }
                }
                rebackwriter.close();

            }catch (IOException ignored){

            }

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Any '/' in the returned script name becomes '-'.
	 */
	private String getSessionId() {
        Log.d("getSessionId",""+scriptnamelist);
		return readusertask(scriptnamelist).replace('/', '-');
	}

	/**
	 * Picks the first task file that exists, in the order start, end, uploaded. Returns "" if none
	 * exists.
	 */
	private String checkuasetaskfile(File usertaskStart,File usertaskend,File usertaskuploaded){
		if(usertaskStart.exists()){
			return usertaskStart.toString();
		}
		else if(usertaskend.exists()){
			return usertaskend.toString();
		}
		else if(usertaskuploaded.exists()){
			return usertaskuploaded.toString();
		}else{
			return "";
		}
	}

	/**
	 * With an existing task file, it is either rewritten or read as is, and
	 * toRecordnext.readSignfile gives the result. Without one, a new start file is created and the
	 * first "start" script is returned. It returns "" when nothing applies or reading fails.
	 */
	private String readusertask(ArrayList<String> alluserscriptnamelist){
		File usertaskStart =new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_start.txt");
		File usertaskend =new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_end.txt");
		File usertaskuploaded =new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_uploaded.txt");
		String usertaskstartPATH=checkuasetaskfile(usertaskStart,usertaskend,usertaskuploaded);
		try {

            if(!usertaskstartPATH.equals("")){
                //该文件存在的情况下
                File usertaskstartFile = new File(usertaskstartPATH);
                FileReader reader = new FileReader(usertaskstartFile);
                BufferedReader br = new BufferedReader(reader);
                String line;
                // 脚本名 -> 通道\t状态
                Map<String, String> usertaskMap = new HashMap<>();
                while ((line = br.readLine()) != null) {
                    // Each line must hold name, channel and state separated by tabs. The map value
                    // keeps "channel\tstate".
                    String[] to = line.trim().split("\t");
                    usertaskMap.put(to[0].trim(), to[1]+"\t"+to[2]);
                }
                boolean isNeedupdate=false;
			// Iterates over a copy because TEST scripts may be removed from scriptnamelist during
			// the loop.
			ArrayList<String> copy=new ArrayList<>(scriptnamelist);
                for(String key:copy){
                    if(StaticConfig.CHANNEL_NUM.equals("0")) {
                        if (key.trim().matches("^.*?TEST\\.txt$")) {
                            // On channel "0" without multi-channel mode, TEST scripts are dropped
                            // for good. In multi-channel mode they are kept but never trigger an
                            // update.
                            if(!StaticConfig.isMultChannel){
                                scriptnamelist.remove(key);
                            }
                            continue;
                        }
                    }else{
                        if (!key.trim().matches("^.*?TEST\\.txt$")) {
                            continue;
                        }
                    }
                    // 新脚本或已上传但服务端未完成的脚本需要更新任务文件
                    if(usertaskMap.containsKey(key)){
                        String usagestate=usertaskMap.get(key).split("\t")[1];
                        boolean isUploaded=usagestate.equals("uploaded");
                        // A script needs rewriting if it is new, or if it was uploaded while the
                        // server still reports isComplete "false". "X.txt" stored as "0\tuploaded"
                        // with server "false" triggers a rewrite; with server "true" it does not.
                        if (!(taskArraylist.get(key).equals("false") && isUploaded)) {
                            continue;
                        }
                    }
                    isNeedupdate=true;
                    break;

                }

                ArrayList<String> newscriptname=new ArrayList<>(scriptnamelist);
                Log.d("readusertask","readusertask: "+ isNeedupdate);
                if(isNeedupdate){
                    //重新排序
                    File saveusertaskStart =new File(fileDir.USERTASK_DIR+"/"+StaticConfig.speakeruid+"_"+StaticConfig.ProjectNUM+"_start.txt");
                    // The rewrite always targets the _start file, even when the data came from the
                    // _end or _uploaded file.
                    FileWriter usertaskStartwriter = new  FileWriter(saveusertaskStart,false);
				if(newscriptname.size()>1){
					Collections.sort(newscriptname, new Comparator<String>() {
						@Override
						public int compare(String scriptName1, String scriptName2) {
							// 提取_S后面的数字
							int num1 = extractNumberAfterS(scriptName1);
							int num2 = extractNumberAfterS(scriptName2);

							// 如果数字不同，按数字排序
							if (num1 != num2) {
								return Integer.compare(num1, num2);
							}

							// 如果数字相同，按字符串自然顺序排序
							return scriptName1.compareTo(scriptName2);
						}

						/**
						 * 提取_S后面的数字
						 */
						private int extractNumberAfterS(String scriptName) {
							try {
								int sIndex = scriptName.lastIndexOf("_S");
								if (sIndex == -1) {
									return 0; // 如果没有_S，返回0
								}

								// 提取_S后面的部分
								String afterS = scriptName.substring(sIndex + 2);
								// 去掉.txt后缀
								String numStr = afterS.substring(0, afterS.lastIndexOf(".txt"));
								// 转换为数字
								return Integer.parseInt(numStr);
							} catch (Exception e) {
								return 0; // 解析失败时返回0
							}
						}
					});
				}
                    // Holds every name in the current list, written or not. The loop after the
                    // file loop uses it to tell which old entries belong to scripts the server no
                    // longer sent.
                    Map<String, String> currentUsagemap=new HashMap<>();
                    for(String newname:newscriptname){
                        currentUsagemap.put(newname, "1");
                        if(StaticConfig.CHANNEL_NUM.equals("0")){
                            if (!newname.matches("^.*?TEST\\.txt$")){
                                if(usertaskMap.containsKey(newname)){
                                    String channel=usertaskMap.get(newname).split("\t")[0];
                                    String usagestate=usertaskMap.get(newname).split("\t")[1];
									boolean isUploaded=usagestate.equals("uploaded");
									// An uploaded script the server still needs is set back to
									// start on its old channel. Its session folder and its zip,
									// for example zip/X.txt.0.zip on channel "0", are deleted.
									if (taskArraylist.get(newname).equals("false") && isUploaded) {
										String info=newname+"\t"+channel+"\tstart"+"\n";
										usertaskStartwriter.write(info);

										//清除已上传的录音文件
										File fileToDelete = new File(fileDir.DIR + "zip/" + newname + "." + StaticConfig.CHANNEL_NUM + ".zip");
										File subloadDir = new File(fileDir.DIR + "session/" + newname);

										DeleteFiles md = new DeleteFiles();
										if (subloadDir.exists()) {
											md.deleteDirectory(subloadDir.getAbsolutePath());
										}
										if (fileToDelete.exists()) {
											md.DeleteFolder(fileToDelete.getAbsolutePath());
										}
									}else{
										// Any other known script keeps its stored channel and
										// state.
										String info=newname+"\t"+usertaskMap.get(newname)+"\n";
										usertaskStartwriter.write(info);
									}

                                }else{
                                    // A script missing from the old file starts on the current
                                    // channel.
                                    String info=newname+"\t"+StaticConfig.CHANNEL_NUM+"\tstart"+"\n";
                                    usertaskStartwriter.write(info);
                                }
                            }
                        }else{
                            if (newname.matches("^.*?TEST\\.txt$")) {
                                if(usertaskMap.containsKey(newname)){
                                    String channel=usertaskMap.get(newname).split("\t")[0];
                                    String usagestate=usertaskMap.get(newname).split("\t")[1];
									boolean isUploaded=usagestate.equals("uploaded");
									if (taskArraylist.get(newname).equals("false") && isUploaded) {
										String info=newname+"\t"+channel+"\tstart"+"\n";
										usertaskStartwriter.write(info);
										//清除已上传的录音文件
										File fileToDelete = new File(fileDir.DIR + "zip/" + newname + "." + StaticConfig.CHANNEL_NUM + ".zip");
										File subloadDir = new File(fileDir.DIR + "session/" + newname);

										DeleteFiles md = new DeleteFiles();
										if (subloadDir.exists()) {
											md.deleteDirectory(subloadDir.getAbsolutePath());
										}
										if (fileToDelete.exists()) {
											md.DeleteFolder(fileToDelete.getAbsolutePath());
										}

									}else{
										String info=newname+"\t"+usertaskMap.get(newname)+"\n";
										usertaskStartwriter.write(info);

									}
                                }else{
                                    String info=newname+"\t"+StaticConfig.CHANNEL_NUM+"\tstart"+"\n";
                                    usertaskStartwriter.write(info);
                                }
                            }
                        }

                    }

                    // Old entries for scripts absent from this fetch survive only if they were
                    // uploaded. Completed scripts were never downloaded, so they reach the new
                    // file through this loop.
                    for(String key:usertaskMap.keySet()){
                        String[] map_value=usertaskMap.get(key).split("\t");
                        if(!currentUsagemap.containsKey(key)){
                            boolean isUploaded=map_value[1].equals("uploaded");
                            if(isUploaded){
							String info=key+"\t"+usertaskMap.get(key)+"\n";
							usertaskStartwriter.write(info);
                            }
                        }
                    }
                    usertaskStartwriter.close();

					// When the rewrite was based on the end or uploaded file, that file is
					// deleted, leaving only the new start file for this project.
					if(!usertaskstartPATH.equals(saveusertaskStart.toString())){
                        fileDeleter.deleteFile(usertaskstartPATH);

                    }
                    toRecordnext toRecordnext=new toRecordnext(rootView.getContext());
                    return toRecordnext.readSignfile(StaticConfig.ProjectNUM,saveusertaskStart);
                }

                // With no update needed, the file found earlier is used as it is, whether start,
                // end or uploaded.
                File newfile=new File(usertaskstartPATH);
                toRecordnext toRecordnext=new toRecordnext(rootView.getContext());
                return toRecordnext.readSignfile(StaticConfig.ProjectNUM,newfile);
            }

	if(!StaticConfig.isMultChannel){
                ArrayList<String> copy=new ArrayList<>(scriptnamelist);
                for(String key:copy){
                    if (key.matches("^.*?TEST\\.txt$")) {
                        scriptnamelist.remove(key);
                    }
                }
            }
			// saveusertask sorts the copy it receives, so the order of scriptnamelist itself does
			// not change.
			boolean isOksave = saveusertask(new ArrayList<>(scriptnamelist));
			if (isOksave) {
				FileReader readerstart = new FileReader(usertaskStart);
				BufferedReader brstart = new BufferedReader(readerstart);
				String line;
				while ((line = brstart.readLine()) != null) {
					String[] to = line.trim().split("\t");
					// Because the file was written in sorted order, this returns the
					// lowest-numbered script still marked start.
					if (to[2].trim().equals("start")) {
						return to[0];
					}
				}
			}
		} catch (IOException ignored) {

		}

		return "";
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	 * the base, so "/a/scripts2" does not pass for "/a/scripts". The base folder itself also
	 * returns false.
	 */
	private boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Writes a script, replacing any existing file. setting.json with a speaker uid goes to the
	 * setting folder under a <uid>_<project>_ prefix without the folder check. Every other name
	 * goes under the scripts folder and must stay inside it, otherwise false is returned.
	 */
	private boolean downloadScripts(String filename, String filecontentStr){
		String inffilePATH;
		String baseDir = null;
		if (filename.equals("setting.json") && StaticConfig.speakeruid != null && !StaticConfig.speakeruid.equals("")) {
			inffilePATH = fileDir.SETTING_DIR + StaticConfig.speakeruid +"_"+StaticConfig.ProjectNUM + "_" + filename ;
		} else {
			inffilePATH = fileDir.SCRIPTS_DIR +"/"+filename;
			baseDir = fileDir.SCRIPTS_DIR;
		}
		File localfile;
		localfile=new File(inffilePATH);

		try {
			if (baseDir != null && !isInsideDir(baseDir, localfile)) {
				return false;
			}
			FileWriter fileconfig = new  FileWriter(localfile,false);
			fileconfig.write(filecontentStr);
			fileconfig.close();
			Log.d("downloadScripts", "写文件完毕");
			// Only actual scripts are tracked. A script name without an underscore makes
			// nameinfo[1] throw, and the file loop's catch reports a005.
			if(!(filename.equals("Batch.txt"))  && !(filename.equals("setting.json"))){
				//说明是用于封装脚本session的文本
				Log.d("downloadScripts", "进入if");
                scriptnamelist.add(filename.trim());
				String[] nameinfo=filename.split("_");
				batchnamelist.add(nameinfo[1]);
			}
		} catch (IOException ignored) {
			return false;
		}
		return true;
	}
	/**
	 * Writes ten "key\tvalue" lines to the config folder under the script's own name, with empty
	 * strings for missing fields. setting.json is skipped and counts as success. Batch.txt still
	 * gets a file.
	 */
	private boolean downloadSettingInfo(String filename, String topic,String fileCanForceBreak,String fileForceUseBlueToothHeadset,String minLength,String maxLength,String fileisShowCode,String fileAllowOverSkip,String fileAllowOverSkipCount,String highlightTime,String canTextFlash){

		if(!filename.equals("setting.json")){
			String inffilePATH;
			inffilePATH = fileDir.CONFIGDIR+"/"+filename;
			File localfile;
			localfile=new File(inffilePATH);
			try {
				if (!isInsideDir(fileDir.CONFIGDIR, localfile)) {
					return false;
				}
				FileWriter fileconfig = new  FileWriter(localfile,false);
				fileconfig.write("fileTopic\t"+topic+"\n");
				fileconfig.write("fileCanForceBreak\t"+fileCanForceBreak+"\n");
				fileconfig.write("fileForceUseBlueToothHeadset\t"+fileForceUseBlueToothHeadset+"\n");
				fileconfig.write("fileMinLength\t"+minLength+"\n");
				fileconfig.write("fileMaxLength\t"+maxLength+"\n");
				fileconfig.write("fileIsShowCode\t"+fileisShowCode+"\n");
				fileconfig.write("fileIsAllowSkip\t"+fileAllowOverSkip+"\n");
				fileconfig.write("fileIsAllowSkipCount\t"+fileAllowOverSkipCount+"\n");
				fileconfig.write("highlightTime\t"+highlightTime+"\n");
				fileconfig.write("canTextFlash\t"+canTextFlash+"\n");
				fileconfig.close();
				Log.d("downloadSettingInfo", "写文件完毕");
				return true;
			} catch (IOException e) {
				Log.d("downloadSettingInfo", e.toString());
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies in 1024-byte chunks until read returns no bytes. Both streams are closed in finally,
	 * even when a read or write throws.
	 */
	private void copyFileUsingFileStreams(File source, File dest) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 22 shows a007 and the project info dialog, then clears the status. 33 signs through
        // toRecordnext. 44 marks the sign file ended and shows a008. 66 clears the project number
        // field. Any other code is only logged.
        if (resultCode == 22) {
            Log.d("StartNextRecord","准备进入");
            postTextchange(StaticConfig.langMap.get("a007"), 1);
            AlertDialogUtils.projectINofDialog(rootView.getContext());
            postTextchange("",1);
        }else if(resultCode==33){
            Log.d("ToSign","准备进入");
            postTextchange(StaticConfig.langMap.get("a079"), 1);
            toRecordnext toRecordnext=new toRecordnext(rootView.getContext());
            toRecordnext.seToRecordnextListener(this::toRecordnextComplete);
            toRecordnext.ToSign(false,"");

        } else if (resultCode == 44) {
            toRecordnext toRecordnext=new toRecordnext(rootView.getContext());
            toRecordnext.seToRecordnextListener(this::toRecordnextComplete);
            toRecordnext.changesignfileend();
            postTextchange(StaticConfig.langMap.get("a008"), 1);


        }else if (resultCode == 66) {
			postTextchange("", 2);
        } else {
            Log.d("onActivityResult", "异常处理---" + resultCode);
        }
    }

	@Override
	public void toRecordnextComplete(boolean isOK) {
		errorlog.writelog("toRecordnextComplete:");
		if (isOK){
			errorlog.writelog("toRecordnextComplete:true ");
			((Utils.recordDoneListener) rootView.getContext()).recordComplete(true);
		}
	}

	@Override
	public void onResume() {
		// versionmaintext was set in onActivityCreated, which runs before onResume. Refreshing
		// here picks up any version or language change made on another screen.
		inintUIBtntext();
		versionmaintext.setText(StaticConfig.personSystemVersion+StaticConfig.areaVerson+"_"+StaticConfig.packageVERSION);
		postTextchange("", 1);
		super.onResume();
	}
}
