/*
 * A loading dialog with a spinning image and a text label. It cannot be closed by the back key or
 * by touching outside, so code must dismiss it itself. The rotation runs only while the dialog is
 * shown: show starts it and dismiss cancels it.
 */
package com.calnotix.audiorecord.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;

/**
 * 自定义显示加载的 Dialog
 */
public class LoadingDialog extends Dialog {
    private ImageView iv_show;
    private ObjectAnimator rotation;
    private TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        /**
         * 不可通过BACK键取消
         */
        this.setCancelable(false);
        /**
         * 不可通过其他地方取消
         */
        this.setCanceledOnTouchOutside(false);

        // One full turn per second, repeated without end and at constant speed through the linear
        // interpolator.
        rotation = ObjectAnimator.ofFloat(iv_show, "rotation", 0, 360);
        rotation.setDuration(1000);
        // 重复的次数  无限：ObjectAnimator.INFINITE
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        // 差值器
        rotation.setInterpolator(new LinearInterpolator());
        // The default label is looked up in StaticConfig.langMap under key a356, and
        // setLoadingText replaces it.
        tvLoading.setText(StaticConfig.langMap.get("a356"));
        /**
         * 设置loading界面大小
         */
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp;
        // getWindow can return null, and in that case sizing is skipped.
        if (dialogWindow != null) {
            lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        rotation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling stops the infinite repeat; without it the animator would keep running after
        // the dialog is gone.
        rotation.cancel();
    }

    public void setLoadingText(String text) {
        tvLoading.setText(text);
    }
}
