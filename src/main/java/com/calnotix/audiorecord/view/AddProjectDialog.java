/*
 * Collects a project number and a referrer in a dialog and passes button taps to a
 * DialogClickListener set from outside. A confirm tap is stopped with a toast while the project
 * field is empty, so the listener only gets confirms that have some project text. The caller then
 * reads both fields through the getters, which upper-case them.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.utils.ToastUtils;

public class AddProjectDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be set through setOnDialogClickListener before either button is tapped, because onClick
     * calls it directly.
     */
    private DialogClickListener listener;
    private TextView tvAddProject;
    private TextView tvCancelDialog;
    private Context context;
    private EditText edProject;
    private EditText edReferrer;
    public AddProjectDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_add_project);
        tvAddProject = (TextView) findViewById(R.id.tv_add_project);
        tvCancelDialog = (TextView) findViewById(R.id.tv_cancel_dialog);
        edProject = (EditText) findViewById(R.id.ed_project);
        edReferrer = (EditText) findViewById(R.id.ed_referrer);
        tvAddProject.setOnClickListener(this);
        tvCancelDialog.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_project:
                // Only emptiness is checked, so a value made only of spaces still reaches the
                // listener.
                if (TextUtils.isEmpty(edProject.getText().toString())) {
                    ToastUtils.showToast(context,context.getString(R.string.write_project_num));
                    return;
                }
                listener.onConfirmClick(view);
                break;
            case R.id.tv_cancel_dialog:
                listener.onCanCleClick(view);
                break;
        }
    }

    public void setOnDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public String getProjectNum() {
        // Upper-cases without trimming, so "ab1" is returned as "AB1".
        return edProject.getText().toString().toUpperCase();
    }

    public String getReferrer() {
        return edReferrer.getText().toString().toUpperCase();
    }
}
