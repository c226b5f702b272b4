/*
 * Static helpers for three app-wide AlertDialogs: a loading box, a single-choice list and a
 * confirm/cancel prompt. Each dialog is kept in a static field, so showing a new one dismisses the
 * earlier one of the same kind. The loading box's text and closing are driven by messages posted
 * to refreshLoadDialogHandler (what codes 1 to 5). The list and prompt dialogs report back by
 * casting the given Context to itemDialogListener or chooseDialogListener, so that Context must
 * implement the matching interface.
 */
package com.calnotix.audiorecord.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;

import java.util.ArrayList;

import org.json.JSONException;

public class CommonDialog {
    public static AlertDialog loadingDialog;
    private static AlertDialog itemDialog;
    private static AlertDialog chooseDialog;
    /**
     * Assigned in showLoadDialog from the loading layout. It stays null until a loading box has
     * been shown with a window.
     */
    public static TextView loadingDialogMessage;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every message below runs on that thread.
     */
    public static Handler refreshLoadDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 shows the completion text stored under key "a010" and then closes the box
                // after a delay.
                case 1://显示完成提示后延时关闭
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(StaticConfig.langMap.get("a010"));
                        delaydissDialog();
                    }
                    break;
                case 2: //更新加载框文字
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                    }
                    break;
                // Code 3 works like code 2 but then closes the box one second later through code
                // 5.
                case 3://更新加载框文字后延时关闭
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialogMessage.setText(String.valueOf(msg.obj));
                        delaydissDialog();
                    }
                    break;
                case 4://重新显示加载框
                    // Code 4 only re-shows a box that exists but is hidden. msg.obj must be a
                    // Context, or the cast fails.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        showLoadDialog((Context) msg.obj,StaticConfig.langMap.get("a077"));
                    }
                    break;
                case 5:
                    hideLoadDialog();
                    break;
                default:
                    break;
            }
        }
    };
    //加载框显示
    public static void showLoadDialog(Context context,String content) {
        // Dismissing first makes the condition below true whenever a context is given, so a new
        // dialog is always built.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if (context != null && (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing()))) {
            loadingDialog = new AlertDialog.Builder(context).create();
            // show() runs before setContentView so that the custom layout replaces the content the
            // dialog builds when shown.
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.loading);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Example: a 1080x2400 screen gives a box of 771 (1080 / 1.4, truncated) by 480
                // (2400 / 5) pixels.
                window.setLayout((int) (dm.widthPixels / 1.4), dm.heightPixels / 5);
                loadingDialogMessage = window.findViewById(R.id.loadText);
                loadingDialogMessage.setText(content);
            }
        }
    }

    private static void delaydissDialog() {
        Message message = Message.obtain();
        message.what = 5;
        // Sends code 5 after 1000 ms, so the final text stays visible for a second before
        // hideLoadDialog closes the box.
        refreshLoadDialogHandler.sendMessageDelayed(message,1000);
    }

    //加载框隐藏
    public static void hideLoadDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //单选列表弹窗选择
    public static void showItemDialog(
            boolean cancelable,
            Context context,
            String title,
            String[] lists,
            ArrayList list,
            String type) {
        if (itemDialog != null && itemDialog.isShowing()){
            itemDialog.dismiss();
        }
        if (context != null && (itemDialog == null || (itemDialog != null && !itemDialog.isShowing()))) {
            itemDialog = new AlertDialog.Builder(context).create();
            itemDialog.setCancelable(cancelable);
            itemDialog.show();
            Window window = itemDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.item_dialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Example: on a 1080x2400 screen the list is 830 by 1600 pixels, and the title row
                // below is set to 2400 / 15 = 160 pixels.
                window.setLayout((int) (width / 1.3), (int) (height / 1.5));
                TextView textView = window.findViewById(R.id.itemDialogTitle);
                textView.setHeight(height/15);
                ListView listView = window.findViewById(R.id.itemList);
                textView.setText(title);
                // The adapter shows the labels from lists. The click handler reads the id from
                // list at the same position, so both must share order and length.
                listView.setAdapter(new ArrayAdapter(context, R.layout.item_center, R.id.itemWrap, lists));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Throws ClassCastException if the context does not implement
                        // itemDialogListener. That exception is not caught.
                        itemDialogListener listenr = (itemDialogListener) context;
                        try {
                            listenr.selectComplete((String) list.get(position),type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when selectComplete threw JSONException, because that
                        // exception is only printed.
                        itemDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * id is the element of list at the clicked position. type is passed through unchanged from
     * showItemDialog.
     */
    public interface itemDialogListener{
        void selectComplete(String id,String type) throws JSONException;
    }

    //选择弹窗的通用显示框,只适用于选择,确定和取消弹窗
    public static void showChooseDialog(boolean cancelable, String submitText, String cancelText, Context context, String attentionText, boolean isShowCancel,String type) {
        if (chooseDialog != null && chooseDialog.isShowing()){
            chooseDialog.dismiss();
        }
        if (context != null && (chooseDialog == null || (chooseDialog != null && !chooseDialog.isShowing()))) {
            chooseDialog = new AlertDialog.Builder(context).create();
            chooseDialog.show();
            chooseDialog.setCancelable(cancelable);
            Window window = chooseDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.choosedialog);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Example: a 1080x2400 screen gives a prompt of 900 by 1200 pixels.
                window.setLayout((int) (width / 1.2), height / 2);
                TextView attentionTextView = window.findViewById(R.id.attentionText);
                attentionTextView.setText(attentionText);
                Button submitBtn = window.findViewById(R.id.submitBtn);
                Button cancelBtn = window.findViewById(R.id.cancelBtn);
                submitBtn.setText(submitText);
                cancelBtn.setText(cancelText);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the callback. Any exception, including a failed
                        // cast, is only printed.
                        chooseDialog.dismiss();
                        try {
                            chooseDialogListener listener = (chooseDialogListener) context;
                            listener.submit(type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (isShowCancel) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseDialog.dismiss();
                            try {
                                chooseDialogListener listener = (chooseDialogListener) context;
                                listener.cancel(type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // When isShowCancel is false the cancel button is removed, so cancel(type) can
                    // never be called.
                    cancelBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * type is the value passed to showChooseDialog, letting one listener tell several prompts
     * apart.
     */
    public interface chooseDialogListener{
        void cancel(String type) throws Exception;
        void submit(String type) throws Exception;
    }

}
