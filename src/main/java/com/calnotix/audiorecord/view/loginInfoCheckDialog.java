/*
 * Shows a centered confirm dialog with an optional title, warning line and message, each hidden
 * until a setter gives it non-empty text. Tapping ok or cancel first notifies the
 * DialogClickListener and then dismisses the dialog, so the listener runs while the dialog is
 * still showing. Callers set the texts and the listener after construction and before show().
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseDialog;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;

public class loginInfoCheckDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvWran;
    private TextView mTvMessage;
    private Button mBtnOk;
    private Button mBtnCancel;

    private DialogClickListener listener;
    private Context context;

    public loginInfoCheckDialog(Context context) {
        super(context);

        this.context=context;

        setContentView(R.layout.login_info_check_layout);
        mTvTitle = findViewById(R.id.id_tv_title);
        mTvWran = findViewById(R.id.id_tv_wranmsg);
        mTvMessage = findViewById(R.id.id_tv_message);
        mBtnOk = findViewById(R.id.id_btn_ok);
        mBtnCancel = findViewById(R.id.id_btn_cancel);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);


        // All three start hidden so that any text the caller never sets takes no space in the
        // layout.
        mTvWran.setVisibility(View.GONE);
        mTvTitle.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.GONE);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.gravity = Gravity.CENTER;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_btn_cancel) {
            // The listener is called before dismiss, so setOnDialogClickListener has to be called
            // before the dialog is shown.
            listener.onCanCleClick(v);
            dismiss();
        } else if (id == R.id.id_btn_ok) {
            listener.onConfirmClick(v);
            dismiss();

        }
    }

    public void setOnDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void setWranMessageStr(String wranMessageStr) {
        // Visibility is only ever switched on: passing "" after a non-empty text clears the text
        // but leaves the view visible, and a null argument throws on equals.
        if (!wranMessageStr.equals("")) {
            mTvWran.setVisibility(View.VISIBLE);
        }
        mTvWran.setText(wranMessageStr);
    }


    public void setMessageStr(String messageStr) {
        if (!messageStr.equals("")) {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        mTvMessage.setText(messageStr);
    }

    public void setMessageStr(SpannableStringBuilder messageStr) {
        // The spannable is compared by its plain text, while setText keeps its spans for styled
        // display.
        if (!messageStr.toString().equals("")) {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        mTvMessage.setText(messageStr);
    }

    public void setTitleStr(String titleStr) {
        if (!titleStr.equals("")) {
            mTvTitle.setVisibility(View.VISIBLE);
        }
        mTvTitle.setText(titleStr);
    }

    public void setOkBtnStr(String okBtnStr) {
        // The ok label has no hide rule, so the ok button always stays visible.
        mBtnOk.setText(okBtnStr);
    }

    public void setCancelBtnStr(String cancelBtnStr) {
        // This works the opposite way from the text setters: an empty label hides the button and
        // leaves a single-button dialog, and no later call shows it again.
        if (cancelBtnStr.equals("")) {
            mBtnCancel.setVisibility(View.GONE);
        }
        mBtnCancel.setText(cancelBtnStr);
    }

}
