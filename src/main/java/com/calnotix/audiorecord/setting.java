/*
 * Settings screen that lets the user pick an interface language, a system font and a text size,
 * and shows a read-only status report of the recording tasks stored on the device. onCreate reads
 * the per-speaker settings file, made of key-tab-value lines, and applies fontFamily and fontSize
 * to the preview button. Picking an item in showDialog updates the preview and rewrites that file
 * at once, so the save button only closes the screen. deleteDataSneder walks the user task
 * directory, names each uid through the sign-user file, checks each script's session files and
 * shows the collected text in a dialog.
 */
package com.calnotix.audiorecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.audiorecord.activity.AccountSettingsActivity;
import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class setting extends AppCompatActivity {

    private TextView settingTitle;
    private Button saveBtn;
    private TextView languageText;
    private TextView fontFamilyText;
    private TextView fontSizeText;
    private Button setFontSize;
    private Button setFontFamily;
    private Button setLanguage;
    /**
     * Preview button whose typeface and text size change whenever a font family or size is loaded
     * or picked, so the user sees the effect before leaving.
     */
    private Button example;
    private TextView tv_account_settings;
    private Button deleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    /**
     * Order matters: the views must be looked up before initButtonText sets their labels and
     * before the settings file is read, because both write into these fields.
     */
    private void setupView(){
        setContentView(R.layout.activity_setting);
        settingTitle = (TextView)findViewById(R.id.setting_title);
        saveBtn = (Button)findViewById(R.id.save_btn);
        languageText = (TextView) findViewById(R.id.languageText);
        setLanguage = (Button) findViewById(R.id.setLanguage);
        fontFamilyText = (TextView) findViewById(R.id.fontFamilyText);
        setFontFamily = (Button) findViewById(R.id.setFontFamily);
        fontSizeText = (TextView) findViewById(R.id.fontSizeText);
        setFontSize = (Button) findViewById(R.id.setFontSize);
        example = (Button)findViewById(R.id.example);
        deleteBtn = (Button)findViewById(R.id.btn_deletedata);
        tv_account_settings = (TextView)findViewById(R.id.tv_account_settings);

        initButtonText();
        //字体样式

        File configFile = new File(fileDir.CONFIGDIR+"setting_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt");
        // The settings file name is built from the area version and the speaker uid, so each
        // speaker keeps separate font choices; if the file is missing, the layout defaults stay in
        // place.
        try {
            if(configFile.exists()){
                FileReader fr = new FileReader(configFile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null){
                    // Only fontFamily and fontSize lines are applied here and other keys are
                    // ignored; for example the line fontSize, tab, 20 sets the size button label
                    // to 20 and the preview size to 20 (setTextSize with no unit uses scaled
                    // pixels).
                    String[] config = line.trim().split("\t");
                    if(config[0].equals("fontFamily")){
                        setFontFamily.setText(config[1]);
                        // The font is loaded by appending .ttf to the stored name under
                        // /system/fonts, which matches the way getFontList strips that extension.
                        Typeface typeface = Typeface.createFromFile(new File("/system/fonts/"+config[1]+".ttf"));
                        example.setTypeface(typeface);
                    }
                    if(config[0].equals("fontSize")){
                        setFontSize.setText(config[1]);
                        example.setTextSize(Integer.parseInt(config[1]));
                    }
                    line = br.readLine();
                }
                fr.close();
            }
        }
        catch (IOException ex){

        }

    }
    /**
     * Reads every label again from StaticConfig.langMap; it runs at setup and again after a
     * language choice so the visible text follows the current map, and the colon added to three
     * labels is the full-width form.
     */
    private void initButtonText(){
        settingTitle.setText(StaticConfig.langMap.get("a235"));
        saveBtn.setText(StaticConfig.langMap.get("a161"));
        languageText.setText(StaticConfig.langMap.get("a237")+"：");
        fontFamilyText.setText(StaticConfig.langMap.get("a238")+"：");
        fontSizeText.setText(StaticConfig.langMap.get("a239")+"：");
        example.setText(StaticConfig.langMap.get("a240"));
        tv_account_settings.setText(StaticConfig.langMap.get("a319"));
        deleteBtn.setText(StaticConfig.langMap.get("a450"));
    }

    /**
     * Builds the font choices from the files in /system/fonts whose names end in .ttf and drops
     * that extension, so Serif-Bold.ttf becomes Serif-Bold; other files are skipped.
     */
    private ArrayList getFontList() {
        ArrayList fontNameList = new ArrayList();
        File home_dir = new File("/system/fonts/");

        File[] files = home_dir.listFiles();
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".ttf")) { //当然要判断是否是字体文件啦～
                String fontName = name.subSequence(0, name.lastIndexOf(".ttf")).
                        toString();
                fontNameList.add(fontName);
            }
        }
        Log.d("fontNames",fontNameList.toString());
        return fontNameList;
    }

    /**
     * Shows a cancelable list dialog about three quarters of the screen wide and half as high (a
     * 1080 by 1920 screen gives 830 by 960 pixels), then handles the tapped item by type:
     * language, fontFamily or fontSize. The dialog is shown before its window content is set, and
     * each tap ends by dismissing it. lisr holds Strings for language and fontFamily and Integers
     * for fontSize.
     */
    public void showDialog(Context context, final ArrayList lisr, String title, final String type){
        if(context!=null) {
            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setCancelable(true);
            alert.show();
            Window window = alert.getWindow();
            if (window != null) {
                window.setContentView(R.layout.usertabledialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                window.setLayout((int) (width / 1.3), height / 2);

                //获取组件对象
                TextView titleText = (TextView) window.findViewById(R.id.selectusertitle);
                // The title is a fifteenth of the screen height, for example 128 pixels on a
                // 1920-pixel screen.
                titleText.setHeight(height / 15);
                ListView mListView = (ListView) window.findViewById(R.id.selectuserlist);
                //设置title
                titleText.setText(title);
                //设置内容
                ArrayAdapter mArrayAdapter = new ArrayAdapter(context, R.layout.usertablilistview, R.id.usertableText, lisr);
                mListView.setAdapter(mArrayAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        // Compares the tapped text with the two entries built in changeLanguage;
                        // on a match it sets StaticConfig.lauguage to ZH or EN, passes the same
                        // code to selectLanguage.selectLA and loads cn.txt or en.txt through
                        // ProjectTryUseUtil.readlang. The language is not written to the settings
                        // file here.
                        if (type.equals("language")) {
                            if (lisr.get(i).equals("中文")) {
                                setLanguage.setText("中文");
                                StaticConfig.lauguage= "ZH";
                                selectLanguage.selectLA("ZH");
                                ProjectTryUseUtil.readlang("cn.txt", setting.this);
                            } else if (lisr.get(i).equals("English")) {
                                setLanguage.setText("English");
                                StaticConfig.lauguage = "EN";
                                selectLanguage.selectLA("EN");
                                ProjectTryUseUtil.readlang("en.txt", setting.this);
                            }
                            // Runs after readlang so the labels are refreshed from whatever
                            // langMap holds after loading; an item matching neither entry still
                            // refreshes them.
                            initButtonText();
                        }
                        else {
                            File configFile = new File(fileDir.CONFIGDIR+"setting_"+StaticConfig.areaVerson+"_"+StaticConfig.speakeruid+".txt");
                            // Both font branches read, change and rewrite the whole settings file.
                            // Existing lines are loaded into this map, where a repeated key keeps
                            // its last value, the chosen key is replaced, and the file is
                            // truncated and written again. Other keys survive, but the line order
                            // follows HashMap iteration rather than the old file.
                            Map<String, String> configmap = new HashMap<String,String>();
                            if(type.equals("fontFamily")){
                                setFontFamily.setText(lisr.get(i).toString());
                                // The preview changes before the file is touched, so it updates
                                // even if the read or write below fails; those exceptions are
                                // caught with no further action.
                                Typeface typeface = Typeface.createFromFile(new File("/system/fonts/"+lisr.get(i).toString()+".ttf"));
                                example.setTypeface(typeface);

                                try{
                                    if(configFile.exists()){
                                        FileReader fr = new FileReader(configFile);
                                        BufferedReader br = new BufferedReader(fr);
                                        String line = br.readLine();
                                        while (line != null){
                                            String[] config = line.trim().split("\t");
                                            configmap.put(config[0],config[1]);
                                            line = br.readLine();
                                        }
                                        fr.close();
                                    }
                                }catch (Exception e){
                                }
                                try {
                                    configmap.put("fontFamily",lisr.get(i).toString());
                                    // false makes the writer overwrite instead of append, which is
                                    // why the full map has to be loaded first.
                                    FileWriter fw = new FileWriter(configFile,false);
                                    for(String a:configmap.keySet()){
                                        if(a.equals("fontFamily")){
                                            // The chosen key is written straight from the tapped
                                            // item, which equals the value put into the map just
                                            // above.
                                            fw.write("fontFamily"+"\t"+lisr.get(i).toString()+"\n");
                                        }
                                        else{
                                            fw.write(a+"\t"+configmap.get(a)+"\n");
                                        }
                                    }
                                    fw.close();
                                }catch (IOException ex){

                                }
                            }
                            else if(type.equals("fontSize")){
                                setFontSize.setText(lisr.get(i).toString());
                                // Size items are the Integers built in changeFontSize, so the cast
                                // yields the size; the tenth entry gives 30.
                                example.setTextSize((Integer) lisr.get(i));
                                // There is no exists check here: if the file is missing, opening
                                // it throws, the catch leaves the map empty, and the write below
                                // creates the file with only a fontSize line.
                                try{
                                    FileReader fr = new FileReader(configFile);
                                    BufferedReader br = new BufferedReader(fr);
                                    String line = br.readLine();
                                    while (line != null){
                                        String[] config = line.trim().split("\t");
                                        configmap.put(config[0],config[1]);
                                        line = br.readLine();
                                    }
                                    fr.close();
                                }catch (Exception e){
                                }
                                try {
                                    configmap.put("fontSize",lisr.get(i).toString());
                                    FileWriter fw = new FileWriter(configFile,false);
                                    for(String a:configmap.keySet()){
                                        if(a.equals("fontSize")){
                                            fw.write("fontSize"+"\t"+lisr.get(i).toString()+"\n");
                                        }else {
                                            fw.write(a+"\t"+configmap.get(a)+"\n");
                                        }
                                    }
                                    fw.close();
                                }catch (IOException ex){
                                }
                            }
                        }
                        alert.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Offers two fixed language names; the dialog compares against exactly this text, so the two
     * places must stay in step.
     */
    public void changeLanguage(View view){
        Log.d("changeLanguage","---语言");
        errorlog.writelog("changeLanguage---语言");
        ArrayList languages = new ArrayList();
        languages.add("中文");
        languages.add("English");
        showDialog(this,languages, StaticConfig.langMap.get("a237"),"language");
    }
    /**
     * The empty list is replaced by getFontList's result before the dialog opens in fontFamily
     * mode.
     */
    public void changeFontFamily(View view){
        Log.d("changeFontFamily","---字体样式");
        errorlog.writelog("changeFontFamily---字体样式");
        ArrayList fontFamilys = new ArrayList();
        fontFamilys = getFontList();

        showDialog(this,fontFamilys, StaticConfig.langMap.get("a238"),"fontFamily");
    }
    /**
     * Offers 26 sizes from 12 to 62 in steps of 2 (i = 0 gives 12, i = 25 gives 62), stored as
     * Integers for the cast in the fontSize branch.
     */
    public void changeFontSize(View view){
        Log.d("changeFontSize","---字体大小");
        errorlog.writelog("changeFontSize---字体大小");
        ArrayList fontSizes = new ArrayList();
        for (int i=0;i<26;i++){
            fontSizes.add(12+2*i);
        }
        showDialog(this,fontSizes, StaticConfig.langMap.get("a239"),"fontSize");
    }
    /**
     * Only closes the screen: each font choice is already written to the settings file when
     * picked, and the language choice is already set in StaticConfig.
     */
    public void saveBtnClick(View view){
        Log.d("saveBtn","---保存");
        errorlog.writelog("saveBtn---保存");
        finish();
    }

    /**
     * Opens AccountSettingsActivity with an explicit intent on top of this screen.
     */
    public void AccountSettings(View view){
        Intent intent =new Intent();
        intent.setClass(this, AccountSettingsActivity.class);
        this.startActivity(intent);
    }
    //核对数据点击事件
    public void deleteDataSneder(View view){
        Log.d("deleteDataSneder","---数据查询");
        errorlog.writelog("deleteDataSneder---数据查询");
        // The empty prefix means the dialog shows exactly what checkuidandprojects returns, which
        // is an empty string when the task directory does not exist.
        String sendContent = "";
        sendContent += checkuidandprojects();
        showDeleteDataDialog(this,sendContent);
    }

    //弹窗逻辑
    public void showDeleteDataDialog(Context context,String deletetext){
        // Shows the text in a dialog that can't be cancelled, five sixths of the screen wide and
        // half as high. The action button is hidden, so the dismiss button labelled from a062 is
        // the only way to close it.
        if(context!=null){
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if(window!=null) {
                window.setContentView(R.layout.phonedatadialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int heigth = dm.heightPixels;
                window.setLayout((int) (width / 1.2), heigth / 2);
                TextView sendContent = (TextView) window.findViewById(R.id.attentionText);
                sendContent.setText(deletetext);

                Button actionBtn = (Button) window.findViewById(R.id.attentionBtn);
                actionBtn.setVisibility(View.GONE);
                Button dismissBtn = (Button) window.findViewById(R.id.dissattentionBtn);
                dismissBtn.setText(StaticConfig.langMap.get("a062"));

                dismissBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    //逻辑查询
    private String checkuidandprojects(){
        // Builds one text block per file in the user task directory. Each file name is split on
        // underscores into uid, project and status, so u1_p2_end.txt gives u1, p2 and end.txt.
        // uploaded.txt adds only a project line; end.txt and every other status add a different
        // project line plus one entry per file line through getsignfiletag. An empty listing and a
        // null listing both add the a131 text, with a -2 or -3 suffix to tell them apart.
        String senttext = "";
        File userDir = new File(fileDir.USERTASK_DIR+"/");
        if (userDir.exists()){
            File[] files = userDir.listFiles();
            if(files!=null){
                if(files.length>0){
                    // The sign-user map is read once and only when files exist; a uid missing from
                    // it gives null, which the concatenation prints as the text null.
                    Map<String,String> userdict = returnuserdict();
                    for(File file:files){
                        Log.d("usertaskfile--",file.getName());
                        String[] uidproject = file.getName().split("_");
                        String u = userdict.get(uidproject[0]);
                        senttext += "======"+u+"======";
                        senttext +=StaticConfig.langMap.get("a127")+uidproject[1];
                        if(uidproject[2].equals("uploaded.txt")){
                            senttext +="—"+uidproject[1]+StaticConfig.langMap.get("a128");
                        }else if(uidproject[2].equals("end.txt")){
                            senttext +="—"+uidproject[1]+StaticConfig.langMap.get("a129");
                            ArrayList<String> scriptarr = getcheckfilelist(file);
                            for(String script:scriptarr){
                                senttext +=getsignfiletag(script);
                            }
                        }else {
                            senttext +="—"+uidproject[1]+StaticConfig.langMap.get("a130");
                            ArrayList<String> scriptarr = getcheckfilelist(file);
                            for(String script:scriptarr){
                                senttext +=getsignfiletag(script);
                            }
                        }
                    }
                }else {
                    senttext +=StaticConfig.langMap.get("a131")+"-a131-2";
                }
            }else {
                senttext +=StaticConfig.langMap.get("a131")+"-a131-3";
            }
        }
        return senttext;
    }

    //判断手机上该项目文件的状态
    private ArrayList<String> getcheckfilelist(File file){
        // Returns the trimmed lines of a task file in order, or an empty list when the file is
        // missing; after a read error, the lines collected so far are returned.
        ArrayList<String> arrayList = new ArrayList<String>();
        if(file.exists()){
            try{
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null){
                    arrayList.add(line.trim());
                    line = br.readLine();
                }
                return arrayList;
            }catch (Exception ex){
                Log.d("getcheckfilelist","---"+file.getName());
            }
        }
        return arrayList;
    }

    /**
     * Each task line is tab separated, with the script file name in column 0 and its status in
     * column 2. recording, start and end add a status text plus the file checks from
     * checkrecordingfile; uploaded and compress add only a status text; any other value gets the
     * a136 text.
     */
    private String getsignfiletag(String line){
        String senttext = "";
        String[] scriptstatusarr = line.trim().split("\t");
        if(scriptstatusarr[2].equals("uploaded")){
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a128");
        }else if(scriptstatusarr[2].equals("recording")){
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a132");
            senttext +=checkrecordingfile(scriptstatusarr[0],"recording");
        }else if(scriptstatusarr[2].equals("start")){
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a133");
            senttext +=checkrecordingfile(scriptstatusarr[0],"start");
        }else if(scriptstatusarr[2].equals("compress")){
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a134");
        }else if(scriptstatusarr[2].equals("end")){
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a135");
            senttext +=checkrecordingfile(scriptstatusarr[0],"end");
        }else {
            senttext +="——"+scriptstatusarr[0]+StaticConfig.langMap.get("a136");
        }
        return senttext;
    }

    //判断文件是否完整
    private String checkrecordingfile(String filename,String status){
        // Adds one message for each required file that is missing or empty. The script in
        // SCRIPTS_DIR is checked for every status; recording and end also need the session XML,
        // .seg and .wav in a session folder named after the script. For s01.txt that means
        // s01.txt/s01.txt.xml, s01.seg and s01.wav under SESSIONS_DIR, because only the last two
        // replace .txt.
        String senttext = "";
        File scriptfile = new File(fileDir.SCRIPTS_DIR+"/"+filename);
        File seslxml = new File(fileDir.SESSIONS_DIR+"/"+filename+"/"+filename+".xml");
        File segsfile = new File(fileDir.SESSIONS_DIR+"/"+filename+"/"+filename.replace(".txt",".seg"));
        File wavefile = new File(fileDir.SESSIONS_DIR+"/"+filename+"/"+filename.replace(".txt",".wav"));

        if(!(scriptfile.exists())||scriptfile.length()<=0){
            senttext +="———"+filename+StaticConfig.langMap.get("a137");
        }
        if(status.equals("recording")||status.equals("end")) {
            if (!(seslxml.exists()) || seslxml.length() <= 0) {
                senttext += "———" + filename + StaticConfig.langMap.get("a138");
            }
            if (!(segsfile.exists()) || segsfile.length() <= 0) {
                senttext += "———" + filename + StaticConfig.langMap.get("a139");
            }
            if (!(wavefile.exists()) || wavefile.length() <= 0) {
                senttext += "———" + filename + StaticConfig.langMap.get("a140");
            }
        }

        return senttext;
    }
    /**
     * Maps column 2 of each line in the area's sign-user file to columns 0, 3 and 2 joined by
     * tabs, which heads each task in the report. A missing file gives an empty map, and a read
     * error keeps the entries read so far.
     */
    private Map<String,String> returnuserdict(){
        File signuserfile = new File(fileDir.CONFIGDIR+"signuser_"+StaticConfig.areaVerson+".txt");
        Map<String,String> userdict = new HashMap<String,String>();
        if(signuserfile.exists()){
            try{
                FileReader fr = new FileReader(signuserfile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                while (line != null){
                    String[] userinfo = line.trim().split("\t");
                    userdict.put(userinfo[2],userinfo[0]+"\t"+userinfo[3]+"\t"+userinfo[2]);
                    line = br.readLine();
                }
                fr.close();
                return userdict;
            }catch (Exception ex){
                return userdict;
            }
        }
        return userdict;
    }

}
