/*
 * Shows a modal prompt with two buttons that the user cannot leave with the back key or an outside
 * tap, and forwards each button click to the DialogClickListener given to the constructor. The
 * prompt text joins two entries of StaticConfig.langMap with a line break, so that map has to be
 * filled before the dialog is built.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;

public class ResumeRecordingDialog extends Dialog implements View.OnClickListener{

    private Button btnNext;
    private Button btnRestRecord;
    private TextView tvContent;
    private DialogClickListener listener;

    public ResumeRecordingDialog(Context context,DialogClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_resume_recording);
        // With both cancel paths blocked, the two buttons are the only way out of the prompt.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        init();

        // The listener is stored after init() has wired the buttons; this works because clicks can
        // only arrive once the dialog is shown.
        this.listener = listener;
    }

    private void init() {
        btnNext= findViewById(R.id.btn_next);
        btnRestRecord = findViewById(R.id.btn_rest_record);
        btnNext.setOnClickListener(this);
        btnRestRecord.setOnClickListener(this);

        tvContent = findViewById(R.id.tv_content);

        StringBuffer tip1 = new StringBuffer();
        // The two entries are always shown on separate lines, whatever their length.
        tip1.append(StaticConfig.langMap.get("a044")).append("\n").append(StaticConfig.langMap.get("a045"));
        tvContent.setText(tip1.toString());

    }

    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself on either button; closing it is left to the listener.
        int id = v.getId();
        if (id == R.id.btn_next) {
            listener.onConfirmClick(v);

        } else if (id == R.id.btn_rest_record) {
            listener.onCanCleClick(v);

        }
    }
}
