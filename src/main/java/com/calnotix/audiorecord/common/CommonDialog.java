/*
 * Shows and updates three app-wide dialogs built from custom layouts: a non-cancelable loading
 * box, a failure notice with one button, and a confirm box with a submit button and an optional
 * cancel button. Each dialog lives in a static field, so a new show call first dismisses the one
 * on screen and then builds a fresh dialog on the given context. Other code can change or close
 * the loading box by sending what codes 1 to 5 to refreshLoadDialogHandler; codes 1 and 3 close it
 * a second later by posting code 5. Fixed texts come from StaticConfig.langMap, and the confirm
 * box reports a submit back through the context as a chooseDialogListener.
 */
package com.calnotix.audiorecord.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDialog {

    /**
     * Message view of the current loading dialog; it is replaced each time showLoadDialog builds
     * one, and the handler cases write to it.
     */
    public static TextView loadingDialogMessage;//弹出窗内容
    //加载提示框
    public static AlertDialog loadingDialog;
    /**
     * 定义Handler对象
     * 这个对象主要用于刷新loadingDialog窗口
     */
    public static Handler refreshLoadDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 to 3 act only while a loading dialog is showing: 1 sets langMap text a188
            // and schedules closing, 2 sets msg.obj as the text, and 3 sets it and schedules
            // closing. Code 4 reopens only when a dialog exists but is hidden, so it never opens
            // the first one, and it needs a Context in msg.obj. Code 5 hides.
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(StaticConfig.langMap.get("a188"));
                        delaydissDialog();  // 延时一秒关闭Dialog窗口
                    }
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        // String.valueOf shows a null obj as the text null rather than throwing.
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                    }
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                        delaydissDialog();  // 延时一秒关闭Dialog窗口
                    }
                    break;
                case 4:
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        showLoadDialog((Context) msg.obj, StaticConfig.langMap.get("a077"));
                    }
                    break;
                case 5:
                    hideLoadDialog();
                    break;
            }
        }
    };
    /**
     * Each holds the last dialog its method built, so the next call can dismiss it before building
     * a new one.
     */
    private static AlertDialog failDialog;
    private static AlertDialog chooseDialog;

    //显示加载框
    public static void showLoadDialog(Context context, String message) {
        //如果窗口在显示，先关闭，然后显示最新内容
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (context == null)
            return;
        // The test reduces to: there is no dialog yet, or the stored one is not showing.
        if ((loadingDialog != null) && (loadingDialog != null && !loadingDialog.isShowing())
                || loadingDialog == null) {
            try {
                loadingDialog = new AlertDialog.Builder(context).create();
                // show() runs before the window content is set, because the AlertDialog installs
                // its own content when first shown and would replace a layout set earlier.
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                Window window = loadingDialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.reloaddialog);
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // Size is a fraction of the screen: on 1080 x 1920 pixels this gives 771 x
                    // 384, since 1080 / 1.4 = 771.4 is truncated and 1920 / 5 = 384.
                    window.setLayout((int) (width / 1.4), height / 5);
                    loadingDialogMessage = window.findViewById(R.id.reloadText);
                    loadingDialogMessage.setText(message);
                }
            } catch (Exception e) {
                // Errors while building are only logged; the caller is not told.
                Log.d("ee", e.toString());
            }
        }
    }

    /**
     * 延时关闭Dialog窗口
     */
    private static void delaydissDialog() {
        // Posts code 5 to the same handler a second later, and code 5 hides whatever loadingDialog
        // holds at that moment, so a loading dialog shown within that second is closed too.
        Message msg = Message.obtain();
        msg.what = 5;
        refreshLoadDialogHandler.sendMessageDelayed(msg, 1000);
    }

    //隐藏加载框
    public static void hideLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    //显示失败提示框
    public static void failDialog(Context context, String type, Activity activity) {
        // type must not be null, because equals is called on it below.
        if (failDialog != null && failDialog.isShowing())
            failDialog.dismiss();
        if (context != null) {
            if ((failDialog != null) && (failDialog != null && !failDialog.isShowing())
                    || failDialog == null) {
                failDialog = new AlertDialog.Builder(context).create();
                failDialog.show();
                // For moveExtFile the dialog cannot be cancelled with the back key or outside
                // taps, so the button, which then calls fileUtil.moveExtFile, is the only way to
                // close it.
                if (!type.equals("moveExtFile")) {
                    failDialog.setCancelable(true);
                } else {
                    failDialog.setCancelable(false);
                }
                Window window = failDialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.loadfaildialog);
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // Dialog的宽度和高度设置
                    window.setLayout((int) (width / 1.4), height / 6);

                    TextView loadfailText = window.findViewById(R.id.loadfailText);
                    loadfailText.setText(StaticConfig.langMap.get("a159"));
                    Button loadfailBtn = window.findViewById(R.id.loadfailBtn);
                    loadfailBtn.setText(StaticConfig.langMap.get("a074"));
                    loadfailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses through the static field, so it closes the dialog stored
                            // there at click time, which is a newer one if failDialog was called
                            // again.
                            failDialog.dismiss();
                            if (type.equals("moveExtFile")) {
                                fileUtil.moveExtFile(context, activity);
                            }
                        }
                    });
                }
            }
        }
    }

    //显示选择框
    public static void showChooseDialog(Context context, String message, boolean showCanel, boolean isNeedListener, String type) {
        if (chooseDialog != null && chooseDialog.isShowing())
            chooseDialog.dismiss();
        if (context != null) {
            if ((chooseDialog != null) && (chooseDialog != null && !chooseDialog.isShowing())
                    || chooseDialog == null) {
                chooseDialog = new AlertDialog.Builder(context).create();
                chooseDialog.show();
                chooseDialog.setCancelable(true);
                Window window = chooseDialog.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.choosedialog);
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // Dialog的宽度和高度设置
                    window.setLayout((int) (width / 1.2), height / 2);

                    TextView attentionText = window.findViewById(R.id.attentionText);
                    attentionText.setText(message);

                    Button submitBtn = window.findViewById(R.id.submitBtn);
                    Button cancelBtn = window.findViewById(R.id.cancelBtn);
                    submitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseDialog.dismiss();
                            // When isNeedListener is true, the context must implement
                            // chooseDialogListener; a failed cast, like any exception from submit,
                            // is caught and printed after the dialog has already closed.
                            if (isNeedListener) {
                                try {
                                    ((chooseDialogListener) context).submit(type);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Without a cancel button, the submit button and the back key still close the
                    // dialog, since it is cancelable.
                    if (showCanel) {
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chooseDialog.dismiss();
                            }
                        });
                    } else {
                        cancelBtn.setVisibility(View.GONE);
                    }

                }

            }
        }
    }

    /**
     * Implemented by the Context passed to showChooseDialog; submit receives the type given there,
     * so one implementer can tell its confirm boxes apart.
     */
    public interface chooseDialogListener {
        void submit(String type) throws Exception;
    }

    private static AlertDialog itemDialog;

    /**
     * 选择item接口
     */
    public interface itemDialogListener {
        /**
         * Receives a chosen result as JSON along with an id string, and may pass a JSONException
         * on to its caller.
         */
        void selectComplete(JSONObject selectRes, String id) throws JSONException;
    }

}
