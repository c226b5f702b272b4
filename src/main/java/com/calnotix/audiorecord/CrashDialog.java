/*
 * An activity that shows an error message passed in the "ERROR_STR" intent extra, with an exit
 * button. onCreate also starts a thread that logs the device model and memory figures. Leaving by
 * the button or the back key ends the whole process. The static helpers report available memory
 * from ActivityManager and total memory from the first line of /proc/meminfo, both in kilobytes.
 */
package com.calnotix.audiorecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CrashDialog extends Activity {

    private TextView twErrorText;
    private Button btnExit;

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.cash_exit ) {
                exit();
            }
        }
    };


    /**
     * Both helpers return kilobytes, so dividing by 1024 logs megabytes; for example, a MemTotal
     * of 4,000,000 kB logs 3906m. This runs on its own thread because it reads /proc, and any
     * exception is only printed.
     */
    Runnable upLog = new Runnable() {
        @Override
        public void run() {
            try {
				Log.i("x024",
						"Mobile:" + Build.MODEL + " | maxMemory:" + getmem_TOLAL() / 1024l + "m |nowMemory:"
								+ getmem_UNUSED(CrashDialog.this) / 1024 + "m |eMessage:Not get error message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        // This keeps the dialog-styled activity open when the user touches outside it, so it
        // closes only through the exit paths.
        setFinishOnTouchOutside(false);
        new Thread(upLog).start();
        initView();
    }

    private void initView(){
        btnExit = (Button) findViewById(R.id.cash_exit);
        twErrorText = (TextView) findViewById(R.id.cash_errtext);

        Intent intent = getIntent();
        // With no extra, string concatenation shows the word "null" after "program error".
        twErrorText.setText( "program error\n" + intent.getStringExtra("ERROR_STR"));

        btnExit.setOnClickListener(mOnClick);
    }

    /**
     * This terminates the app process instead of finishing this activity, so no other activity of
     * the app is left running.
     */
    private void exit(){
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();

    }

    /**
     * availMem is in bytes, and dividing by 1024 gives kilobytes; for example, 2,147,483,648 bytes
     * gives 2,097,152.
     */
    public static long getmem_UNUSED(Context mContext){
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
       am.getMemoryInfo(mi);
        return mi.availMem / 1024;
    }
    /**
     * Only the first line is read, through a reader with an 8-character buffer.
     */
    public static long getmem_TOLAL(){
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                 try {
                    br.close();
                } catch (IOException e) {
                     e.printStackTrace();
                }
            }
        }
        // first line looks like "MemTotal:  12345 kB"
        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        // Takes the text between the first ':' and the first 'k', then trims it. For example,
        // "MemTotal:  3902476 kB" gives 3902476, parsed as an int.
        content = content.substring(begin + 1, end).trim();
        return Integer.parseInt(content);
    }
}
