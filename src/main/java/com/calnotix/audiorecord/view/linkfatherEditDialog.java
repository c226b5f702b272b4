/*
 * Shows a full-width form docked at the bottom of the screen that collects a contact, a
 * verification code and a name, with a mobile/email toggle that chooses how the contact is read.
 * The toggle state lives in signtype, "1" for mobile and "2" for email, and goes to the
 * infoDialogClickListener with every request: the code button sends the trimmed contact, and the
 * ok button sends all three trimmed fields. setOnDialogClickListener must be called before any
 * button is tapped, and cancel only notifies the listener without closing the dialog.
 */
package com.calnotix.audiorecord.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseDialog;
import com.calnotix.audiorecord.view.infoEditAlert.infoDialogClickListener;

public class linkfatherEditDialog  extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "linkfatherEditDialog";

    private TextView mTvTittle;
    private Button mBtnOk;
    private Button mBtnVercode;
    private Button mBtnCancel;
    private Button mobileBtn,emaileBtn;

    private EditText contactEt,verEdit,nameEdit;
    private infoDialogClickListener listener;

    private String signtype;
    private Context context;


    public linkfatherEditDialog(Context context, String title) {
        // The style supplies the full-screen gray look; outside taps are disabled, but the back
        // key can still cancel because setCancelable is left at its default.
        super(context, R.style.FullScreenDialogThemeBgGray);
        this.context=context;
        setContentView(R.layout.infolinkfather_edit_dialog_layout);
        mTvTittle = findViewById(R.id.id_tv_tittle);
        mTvTittle.setText(title);
        this.setCanceledOnTouchOutside(false);

        mBtnOk = findViewById(R.id.id_btn_ok);
        mBtnVercode = findViewById(R.id.id_btn_vercode);
        mBtnCancel = findViewById(R.id.id_btn_cancel);
        mobileBtn=findViewById(R.id.id_btn_mobile);
        emaileBtn=findViewById(R.id.id_btn_email);

        contactEt=findViewById(R.id.id_et_contact);
        verEdit=findViewById(R.id.id_et_vercode);
        nameEdit=findViewById(R.id.id_et_name);

        // Mobile is the default mode, so its selection state, hint and signtype are set together
        // here, and the toggle cases in onClick keep these three in step.
        mobileBtn.setSelected(true);
        emaileBtn.setSelected(false);

        signtype="1";

        contactEt.setHint(context.getString(R.string.请输入手机号));

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mobileBtn.setOnClickListener(this);
        emaileBtn.setOnClickListener(this);
        mBtnVercode.setOnClickListener(this);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            // Wrapped height, full width and bottom gravity together make the window sit like a
            // sheet along the screen's lower edge.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        }
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_cancel:

                listener.onCanCleClick();
                break;
            case R.id.id_btn_email:
                // Selecting one mode clears the other, so exactly one toggle is selected at any
                // time.
                emaileBtn.setSelected(true);
                mobileBtn.setSelected(false);

                contactEt.setHint(context.getString(R.string.请输入邮箱));
                signtype="2";
                break;

            case R.id.id_btn_mobile:
                mobileBtn.setSelected(true);
                emaileBtn.setSelected(false);

                contactEt.setHint(context.getString(R.string.请输入手机号));
                signtype="1";
                break;

            case R.id.id_btn_vercode:
                verCodeSender();
                break;

            case R.id.id_btn_ok:

                // The fields are trimmed but not checked, so empty strings reach the listener as
                // they are.
                String contact=contactEt.getText().toString().trim();
                String code=verEdit.getText().toString().trim();
                String name=nameEdit.getText().toString().trim();

                // signtype reflects the last toggle tapped, which lets the listener tell a phone
                // number from an email address.
                listener.onConfirmClick(contact,code,name,signtype);


                break;
            default:
                break;
        }
    }

    private void verCodeSender() {


        // The dialog only reads the field here; sending the code is the listener's job.
        String contact=contactEt.getText().toString().trim();
        listener.onSendVercodeClick(contact,signtype);
    }


    /**
     * This replaces any earlier listener; the constructor sets none.
     */
    public void setOnDialogClickListener(infoDialogClickListener listener) {
        this.listener = listener;
    }




}
