/*
 * Item-click callback plus a separate upload-trigger notification.
 */
package com.calnotix.audiorecord.interfacepackage;

import android.view.View;

public interface RefreshListener {
    void onItemClick(View view, int position);

    void onUpLoad();

}
