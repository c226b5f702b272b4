/*
 * A full-screen, transparent, non-cancelable dialog that shows either a frame animation or a check
 * text, chosen by show(boolean). animStart runs the animation and closes the dialog after three
 * seconds using an RxJava timer delivered on the main thread.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotix.audiorecord.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class CountDownDialog extends Dialog {
    private ImageView ivCountDown;
    private AnimationDrawable animCount;
    private TextView tvCheck;

    public CountDownDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_count_down);
        ivCountDown = (ImageView) findViewById(R.id.iv_count_down);
        tvCheck = (TextView) findViewById(R.id.tv_check);
        // The image's background in the layout must be an AnimationDrawable, or this cast throws
        // while the dialog is built.
        animCount = (AnimationDrawable) ivCountDown.getBackground();
        setCancelable(false);
        // 以下几行代码是拉伸全屏.
        Window window = getWindow();
        if (window != null) {
            // A transparent background and zero dim show only the dialog's own content over the
            // screen behind it, with no grey overlay.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(params.width, params.height);
            window.setDimAmount(0.0f);
        }
    }

    public void animStart() {
        animCount.start();
        // The timer emits once after 3 seconds. observeOn moves the callback to the main thread,
        // because stopping the animation and dismissing both touch the UI.
        Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        animCount.stop();
                        dismiss();
                    }
                });
    }


    public void show(boolean isShowCountDown) {
        super.show();
        // The two views are mutually exclusive: true shows the countdown image and hides the check
        // text, and false does the reverse.
        if (isShowCountDown) {
            ivCountDown.setVisibility(View.VISIBLE);
            tvCheck.setVisibility(View.GONE);
        }else {

            ivCountDown.setVisibility(View.GONE);
            tvCheck.setVisibility(View.VISIBLE);
        }
    }
}
