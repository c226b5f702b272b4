/*
 * Callback pair for a dialog's cancel and confirm buttons.
 */
package com.calnotix.audiorecord.interfacepackage;

import android.view.View;

public interface DialogClickListener {

    void onCanCleClick(View v);

    void onConfirmClick(View v);
}
