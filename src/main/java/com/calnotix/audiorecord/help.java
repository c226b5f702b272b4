/*
 * Shows a help screen with two image buttons, one starting a guided tutorial activity and one
 * starting a diagnostics activity; the title and button images follow the current language. Each
 * tap on a button arrives through onhelpClick, which disables that button at once through
 * RefushUiHandler and schedules it to be re-enabled 150 ms later before starting the next
 * activity. The handler also accepts a message type for showing a short toast.
 */
package com.calnotix.audiorecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class help extends AppCompatActivity {
    /**
     * Delay in milliseconds before a button that was disabled by a tap is enabled again.
     */
    private static final int btnEnabledelymill=150;

    private Button bangzhuscriptbtn;
    private Button guzhangjiancebtn;
    private TextView helptitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupView() {
        setContentView(R.layout.activity_help);
        bangzhuscriptbtn = findViewById(R.id.bangzhuscriptbtn);
        guzhangjiancebtn = findViewById(R.id.guzhangjiancebtn);
        helptitle = findViewById(R.id.helptitle);
        inintUIBtntext();
    }

    private void inintUIBtntext() {
        // Both branches set the same title from langMap key a114; only the drawables differ, with
        // the en variants used for every language other than exact "ZH".
        if (StaticConfig.lauguage.equals("ZH")) {
            helptitle.setText(StaticConfig.langMap.get("a114"));
            bangzhuscriptbtn.setBackgroundResource(R.drawable.bangzhuscript);
            guzhangjiancebtn.setBackgroundResource(R.drawable.guzhangjiance);
        } else {
            helptitle.setText(StaticConfig.langMap.get("a114"));
            bangzhuscriptbtn.setBackgroundResource(R.drawable.bangzhuscripten);
            guzhangjiancebtn.setBackgroundResource(R.drawable.guzhangjianceen);
        }
    }


    /**
     * Built with the no-argument Handler constructor while the activity is created, it runs its
     * messages on that thread's looper, the main thread, so setbutton and Toast touch views there.
     * Types 1 and 2 carry a [Button, Boolean] list; type 3 carries a String.
     */
    private Handler RefushUiHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ArrayList<Object> getobj = new ArrayList<Object>();
            // Type 3's obj is a String, so it is kept out of the list cast; for types 1 and 2 a
            // null obj would leave the list empty and get(0) would throw
            // IndexOutOfBoundsException.
            if (msg.what != 3 && msg.obj != null)
                getobj = (ArrayList<Object>) msg.obj;
            switch (msg.what) {
                case 1: //设置按钮false
                    setbutton((Button) getobj.get(0), (Boolean) getobj.get(1));
                    break;
                case 2: //激活按钮 true
                    setbutton((Button) getobj.get(0), (Boolean) getobj.get(1));
                    break;
                case 3: //显示一个文字的toast
                    Toast.makeText(help.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Packs the button and its target state into a message and posts it after dely ms. Even a
     * delay of 0 goes through the message queue, so the disable takes effect only after the
     * current click handler returns.
     */
    private void mpostbtnchange(Button btn, boolean btnboobl, int mwhat, int dely) {
        Message mcmsg;
        ArrayList<Object> setobj = new ArrayList<Object>();
        setobj.add(0, btn);       //0 保存传入的btn
        setobj.add(1, btnboobl);
        mcmsg = Message.obtain();
        mcmsg.what = mwhat;
        mcmsg.obj = setobj;
        RefushUiHandler.sendMessageDelayed(mcmsg, dely);
    }

    /**
     * A disabled button is dimmed to 40% opacity and shown at full opacity again once it is
     * enabled.
     */
    private void setbutton(Button b, boolean enableboo) {
        b.setEnabled(enableboo);
        if (enableboo) {
            b.setAlpha(1.0f);
        } else {
            b.setAlpha(0.4f);
        }
    }

    public void onhelpClick(View v) {
        int id = v.getId();
        // Both the disable and the 150 ms re-enable are queued before the new activity starts, so
        // the button comes back enabled even while the other screen is in front.
        if (id == R.id.bangzhuscriptbtn) {  //出现帮助脚本
            mpostbtnchange(bangzhuscriptbtn, false, 1, 0);
            Log.d("bangzhubtn", "---帮助文档");
            errorlog.writelog("bangzhubtn---帮助文档");
            mpostbtnchange(bangzhuscriptbtn, true, 2, btnEnabledelymill);
            startTeachHelp(); //引导教学页面
        } else if (id == R.id.guzhangjiancebtn) {  //跳转到故障检测页面
            mpostbtnchange(guzhangjiancebtn, false, 1, 0);
            Log.d("guanyubtn", "---故障检测");
            errorlog.writelog("guanyubtn---故障检测");
            mpostbtnchange(guzhangjiancebtn, true, 2, btnEnabledelymill);
            checkguzhang();
        }
    }

    /**
     * 引导帮助页面
     */
    private void startTeachHelp() {
        // Passes pageName "recordStep" as an extra for teachhelpActivity to read.
        Intent intenthelp = new Intent(this, teachhelpActivity.class);
        intenthelp.putExtra("pageName", "recordStep");
        super.startActivity(intenthelp);
    }

    /**
     * 检查故障
     */
    private void checkguzhang() {
        Intent intentgz = new Intent(help.this, debugpage.class);
        super.startActivity(intentgz);
    }
}
