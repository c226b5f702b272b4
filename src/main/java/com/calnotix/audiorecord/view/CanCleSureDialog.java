/*
 * A confirm/cancel dialog whose title, body and button labels are filled in by the caller. Both
 * button taps go to the DialogClickListener passed to the constructor. The isReplace flag is only
 * stored and returned here, and the dialog itself never reads it.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.utils.ScreenUtils;

public class CanCleSureDialog extends Dialog implements View.OnClickListener {
    private DialogClickListener listener;
    private TextView tvDialogTitle;
    private TextView tvDialogContent;
    private Button btnConfirm;
    private Button btnCanCle;
    private boolean isReplace;
    public CanCleSureDialog(Context context,DialogClickListener listener) {
        super(context);
        // The layout must be set before init runs, because init looks up its views by id in this
        // layout.
        setContentView(R.layout.dialog_cancle_sure);
        init();
        this.listener = listener;
    }

    private void init() {
        tvDialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvDialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCanCle = (Button) findViewById(R.id.btn_cancle);
        btnConfirm.setOnClickListener(this);
        btnCanCle.setOnClickListener(this);
    }
    public void setTitleText(String title) {
        tvDialogTitle.setText(title);
    }
    public void setTitleGone(){
        tvDialogTitle.setVisibility(View.GONE);
        // Assumes the body's parent is a LinearLayout, since the cast needs LinearLayout params.
        // With the title hidden, the body's top and bottom margins are set to
        // ScreenUtils.dp2px(10).
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDialogContent.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.dp2px(10);
        layoutParams.bottomMargin = ScreenUtils.dp2px(10);
    }

    public boolean isReplace() {
        return isReplace;
    }

    public void setReplace(boolean replace) {
        isReplace = replace;
    }
    public void setContentSpan(CharSequence str) {
        // Appends instead of replacing, so repeated calls add text after whatever setContent left,
        // and styled spans in the CharSequence are kept.
        tvDialogContent.append(str);
    }
    public void setContent(String content) {
        tvDialogContent.setText(content);
    }
    public void setConfirmText(String conString) {
        btnConfirm.setText(conString);
    }
    public void setCanCleText(String canCle) {
        btnCanCle.setText(canCle);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                listener.onConfirmClick(view);
                break;
            case R.id.btn_cancle:
                listener.onCanCleClick(view);
                break;
        }
    }
}
