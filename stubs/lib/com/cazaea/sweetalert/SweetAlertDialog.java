// Stand-in for the SweetAlert dialog library (com.cazaea.sweetalert), which no registry here serves:
// only the members MainPageFragment calls. Written from its callers.
package com.cazaea.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a title, a text and confirm/cancel buttons; the setters chain.
 */
public class SweetAlertDialog extends Dialog {
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    /**
     * alertType is ignored in this stub and no icon is shown, unlike the library, which picks its
     * icon from the type.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        contentText = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(titleText);
        root.addView(contentText);
        root.addView(buttons);
        setContentView(root);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    cancel();
                }
            }
        });
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Closes at once in this stub; the library plays its closing animation first.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
