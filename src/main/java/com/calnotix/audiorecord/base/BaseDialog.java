package com.calnotix.audiorecord.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Common parent of the app's own dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * themeResId picks the dialog's theme; the other constructor keeps the default one.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
