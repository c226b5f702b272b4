/*
 * Builds and immediately shows a single-choice dialog with the first item preselected.
 */
package com.calnotix.audiorecord.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    public static AlertDialog radioDialog(Context context, String[] items, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //第一个参数为对话框中的列表项数据、第二个参数表示默认选中第一项、第三个参数表示监听器
        builder.setSingleChoiceItems(items, 0, onClickListener);
        //创建AlertDialog对象
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
        // Returns the dialog already shown, so the caller can dismiss it from its click listener.
        return dialog;
    }
}
