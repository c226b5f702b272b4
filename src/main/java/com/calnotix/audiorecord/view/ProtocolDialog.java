/*
 * An agreement dialog with agree and disagree buttons, styled by protocol_dialog_style. It cannot
 * be closed by the back key or by touching outside, so the user must pick one. Taps go to the
 * DialogClickListener: agree calls onConfirmClick and disagree calls onCanCleClick.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;

public class ProtocolDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be set through setOnDialogClickListener before the dialog is shown, because onClick
     * calls it directly.
     */
    private DialogClickListener listener;
    private TextView tvContent;

    public ProtocolDialog(Context context){
        super(context, R.style.protocol_dialog_style);
        setContentView(R.layout.dialog_protocol);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setOnDialogClickListener(DialogClickListener listener){
        this.listener = listener;
    }

    private void initView(){
        Button agreeBtn = (Button) findViewById(R.id.agree);
        Button dAgreeBtn = (Button) findViewById(R.id.disAgree);
        tvContent = (TextView) findViewById(R.id.tv_content);
        agreeBtn.setOnClickListener(this);
        dAgreeBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.agree:listener.onConfirmClick(view);break;
            case R.id.disAgree:listener.onCanCleClick(view);break;
        }
    }
    public void setContentSpan(CharSequence str) {
        tvContent.append(str);
        // LinkMovementMethod makes clickable spans in the appended text respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
