/*
 * Shows a full-width, focusable popup anchored to the bottom of a parent view and dims the
 * activity window while it is open.
 */
package com.calnotix.audiorecord.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowUtils {
    public static PopupWindow showBottomPopupWindow(Activity activity, View view, View parentView){
        // The same LayoutParams object is changed and re-applied both when the popup opens and
        // when it is dismissed.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        PopupWindow menuPopupWind= new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopupWind.setOutsideTouchable(true);
        menuPopupWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on every dismissal, including taps outside the popup.
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // Dims the window to half opacity, which the dismiss listener above undoes.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        menuPopupWind.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // Returns the popup so the caller can dismiss it.
        return menuPopupWind;
    }
}
