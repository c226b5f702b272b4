/*
 * Shows a centered two-button prompt whose title and message stay hidden until they get non-empty
 * text, and forwards each click to a DialogClickListener before closing itself. It keeps the same
 * setter rules as loginInfoCheckDialog, without the warning line, on its own layout.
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

public class reRecordhintDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private Button mBtnOk;
    private Button mBtnCancel;

    private DialogClickListener listener;
    private Context context;

    public reRecordhintDialog(Context context) {
        super(context);

        this.context=context;

        setContentView(R.layout.rerecord_hint_dialog_layout);
        mTvTitle = findViewById(R.id.id_tv_title);
        mTvMessage = findViewById(R.id.id_tv_message);
        mBtnOk = findViewById(R.id.id_btn_ok);
        mBtnCancel = findViewById(R.id.id_btn_cancel);

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);


        // Both views start hidden so unset texts collapse, and the setters below reveal them.
        mTvTitle.setVisibility(View.GONE);
        mTvMessage.setVisibility(View.GONE);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.gravity = Gravity.CENTER;
        }
        // A transparent window background lets the layout's own background replace the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_btn_cancel) {
            // The listener is notified first and the dialog dismissed after, so the listener must
            // be set before the dialog is shown.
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


    public void setMessageStr(String messageStr) {
        // This setter only reveals: setMessageStr("Retry?") followed by setMessageStr("") leaves
        // an empty line that is still visible.
        if (!messageStr.equals("")) {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        mTvMessage.setText(messageStr);
    }

    public void setMessageStr(SpannableStringBuilder messageStr) {
        // The check uses the plain text, while setText keeps the spans for display.
        if (!messageStr.toString().equals("")) {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        mTvMessage.setText(messageStr);
    }

    public void setTitleStr(String titleStr) {
        // The title follows the same rule: a non-empty text reveals it, and "" never hides it
        // again.
        if (!titleStr.equals("")) {
            mTvTitle.setVisibility(View.VISIBLE);
        }
        mTvTitle.setText(titleStr);
    }

    public void setOkBtnStr(String okBtnStr) {
        mBtnOk.setText(okBtnStr);
    }

    public void setCancelBtnStr(String cancelBtnStr) {
        // An empty label hides the cancel button for good, leaving ok as the only choice.
        if (cancelBtnStr.equals("")) {
            mBtnCancel.setVisibility(View.GONE);
        }
        mBtnCancel.setText(cancelBtnStr);
    }

}
